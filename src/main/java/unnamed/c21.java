package unnamed;

/** Throw helper of the view bindings: a required view is missing. */
public final class c21 {
  public static void a(String message) {
    throw new NullPointerException(message);
  }
}
