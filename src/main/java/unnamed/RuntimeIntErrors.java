/*
 * Throws RuntimeException whose message is prefix followed by the int in decimal.
 */
package unnamed;

public final class RuntimeIntErrors {

  public static void throwRuntimeInt(String prefix, int suffix) {
    throw new RuntimeException(new StringBuilder(prefix).append(suffix).toString());
  }
}
