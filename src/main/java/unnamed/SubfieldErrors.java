/*
 * Throws IllegalStateException with the int and fromSubfield's text; fromSubfield must be
 * non-null, as toString is called directly.
 */
package unnamed;

public final class SubfieldErrors {

  public static void throwNullSubfield(Object fromSubfield, int destSubfield) {
    throw new IllegalStateException(
        "Source subfield " + destSubfield + " is present but null: " + fromSubfield.toString());
  }
}
