/*
 * Appends suffix and detail to the caller's builder, which stays changed, then throws
 * IllegalArgumentException with the builder's text.
 */
package unnamed;

public final class BuilderArgumentErrors {

  public static void throwIllegalArgumentBuilder(
      StringBuilder builder, Object suffix, Object detail) {
    builder.append(suffix);
    builder.append(detail);
    throw new IllegalArgumentException(builder.toString());
  }
}
