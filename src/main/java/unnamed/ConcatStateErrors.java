/*
 * Throws IllegalStateException of prefix then suffix; a null in either place shows as the text
 * null.
 */
package unnamed;

public final class ConcatStateErrors {

  public static void throwIllegalStateConcat(Object prefix, Object suffix) {
    throw new IllegalStateException("" + prefix+ suffix);
  }
}
