/*
 * Throws RuntimeException of prefix directly followed by the int's decimal digits.
 */
package unnamed;

public final class RuntimeMessageErrors {

  public static void throwRuntimeMessage(String prefix, int suffix) {
    throw new RuntimeException(new StringBuilder(prefix).append(suffix).toString());
  }
}
