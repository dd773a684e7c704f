/*
 * Throws IllegalStateException of prefix followed by value in decimal.
 */
package unnamed;

public final class StateCodeErrors {

  public static void throwIllegalStateCode(String prefix, int value) {
    throw new IllegalStateException(new StringBuilder(prefix).append(value).toString());
  }
}
