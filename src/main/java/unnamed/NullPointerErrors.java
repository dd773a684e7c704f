package unnamed;

/** Throw helper of the view bindings: a required view is missing. */
public final class NullPointerErrors {
  public static void throwNullPointer(String message) {
    throw new NullPointerException(message);
  }
}
