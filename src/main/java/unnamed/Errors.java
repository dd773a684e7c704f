package unnamed;

/** Throw helper: a state that cannot happen was reached. */
public final class Errors {
  public static void fail(String message) {
    throw new IllegalStateException(message);
  }
}
