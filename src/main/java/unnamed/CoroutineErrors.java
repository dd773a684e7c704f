package unnamed;

/** Throw helpers for illegal states (a host that does not implement a required interface, a bad transition). */
public final class CoroutineErrors {
  public static void error(String message) {
    throw new IllegalStateException(message);
  }

  public static void fail(String message) {
    throw new IllegalStateException(message);
  }

  public static void report(String message) {
    throw new IllegalStateException(message);
  }

  public static void reportError(String message) {
    throw new IllegalStateException(message);
  }

  public static void zsException(String message) {
    throw new IllegalStateException(message);
  }
}
