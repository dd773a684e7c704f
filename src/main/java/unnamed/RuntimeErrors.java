/*
 * Throws RuntimeException of prefix, suffix and detail appended with no separators.
 */
package unnamed;

public final class RuntimeErrors {

  public static void throwRuntime(String prefix, Object suffix, Object detail) {
    throw new RuntimeException(
        new StringBuilder(prefix).append(suffix).append(detail).toString());
  }
}
