/*
 * Throws IOException on a word count mismatch; expected 4 and actual 3 give "Unexpected number of
 * words 4 found 3".
 */
package unnamed;

import java.io.IOException;

public final class WordCountErrors {

  public static void throwWordCountMismatch(int expected, int actual) throws IOException {
    throw new IOException("Unexpected number of words " + expected + " found " + actual);
  }
}
