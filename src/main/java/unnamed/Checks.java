package unnamed;

/** Throw helper: an argument check failed. */
public final class Checks {
  public static void fail(String message) {
    throw new IllegalArgumentException(message);
  }
}
