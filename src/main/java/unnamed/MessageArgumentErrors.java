/*
 * Throws IllegalArgumentException from prefix, the int in decimal, and detail, joined directly.
 */
package unnamed;

public final class MessageArgumentErrors {

  public static void throwIllegalArgumentDetail(String prefix, int suffix, Object detail) {
    throw new IllegalArgumentException(new StringBuilder(prefix).append(suffix).append(detail)
        .toString());
  }
}
