/*
 * Throws IllegalStateException whose message joins prefix, suffix and detail with no separators.
 */
package unnamed;

public final class DetailStateErrors {

  public static void throwIllegalStateDetail(String prefix, Object suffix, Object detail) {
    throw new IllegalStateException(new StringBuilder(prefix).append(suffix).append(detail)
        .toString());
  }
}
