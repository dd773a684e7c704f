/*
 * Throws IllegalStateException joining prefix, the int, value and unowned, with nothing between
 * them.
 */
package unnamed;

public final class StateExceptions {

  public static void throwIllegalState(String prefix, int suffix, Object value, Object unowned) {
    throw new IllegalStateException(
        new StringBuilder(prefix).append(suffix).append(value).append(unowned).toString());
  }
}
