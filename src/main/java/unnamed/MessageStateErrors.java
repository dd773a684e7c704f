/*
 * Throws IllegalStateException of prefix, suffix and separator appended in that order, with
 * nothing between them.
 */
package unnamed;

public final class MessageStateErrors {

  public static void throwIllegalStateMessage(String prefix, Object suffix, Object separator) {
    throw new IllegalStateException(new StringBuilder(prefix).append(suffix).append(separator)
        .toString());
  }
}
