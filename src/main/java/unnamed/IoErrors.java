/*
 * Throws a checked IOException of prefix followed by the long in decimal.
 */
package unnamed;

import java.io.IOException;

public final class IoErrors {

  public static void throwIOException(String prefix, long suffix) throws IOException {
    throw new IOException(new StringBuilder(prefix).append(suffix).toString());
  }
}
