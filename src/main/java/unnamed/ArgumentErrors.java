/*
 * Always throws IllegalArgumentException whose message joins prefix, the int in decimal, and
 * detail without spaces.
 */
package unnamed;

public final class ArgumentErrors {

  public static void throwIllegalArgument(String prefix, int suffix, Object detail) {
    throw new IllegalArgumentException(
        new StringBuilder(prefix).append(suffix).append(detail).toString());
  }
}
