/*
 * Always throws AssertionError whose message is prefix followed directly by suffix's string form.
 */
package unnamed;

public final class AssertionErrors {

  public static void throwAssertion(String prefix, Object suffix) {
    throw new AssertionError(new StringBuilder(prefix).append(suffix).toString());
  }
}
