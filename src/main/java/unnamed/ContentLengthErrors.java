/*
 * Throws IOException when declared and actual lengths differ; expected 10 and actual 7 give
 * "Content-Length (10) and stream length (7) disagree".
 */
package unnamed;

import java.io.IOException;

public final class ContentLengthErrors {

  public static void throwContentLengthMismatch(long expected, int actual) throws IOException {
    throw new IOException(
        "Content-Length (" + expected + ") and stream length (" + actual + ") disagree");
  }
}
