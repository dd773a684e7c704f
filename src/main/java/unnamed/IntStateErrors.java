/*
 * Throws IllegalStateException with prefix followed by the int in decimal.
 */
package unnamed;

public final class IntStateErrors {

  public static void throwIllegalStateInt(String prefix, int suffix) {
    throw new IllegalStateException(new StringBuilder(prefix).append(suffix).toString());
  }
}
