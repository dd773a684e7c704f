/*
 * Throws IndexOutOfBoundsException joining prefix, an int, detail and another int, with no spaces.
 */
package unnamed;

public final class IndexErrors {

  public static void throwIndexOutOfBounds(String prefix, int suffix, Object detail, int fileName) {
    throw new IndexOutOfBoundsException(
        new StringBuilder(prefix).append(suffix).append(detail).append(fileName).toString());
  }
}
