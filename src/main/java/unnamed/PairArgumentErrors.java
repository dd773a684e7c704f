/*
 * Throws IllegalArgumentException of prefix, suffix and detail joined without spaces.
 */
package unnamed;

public final class PairArgumentErrors {

  public static void throwIllegalArgumentPair(String prefix, Object suffix, Object detail) {
    throw new IllegalArgumentException(
        new StringBuilder(prefix).append(suffix).append(detail).toString());
  }
}
