/*
 * Throws IllegalArgumentException joining prefix, suffix, detail and unowned, with nothing between
 * them.
 */
package unnamed;

public final class TripleArgumentErrors {

  public static void throwIllegalArgumentTriple(String prefix, Object suffix, Object detail, Object unowned) {
    throw new IllegalArgumentException(new StringBuilder(prefix).append(suffix).append(detail)
        .append(unowned).toString());
  }
}
