package unnamed;

/** Throw helpers: a bad argument, or an exception that cannot be handled where it was caught. */
public final class ErrorReporter {
  public static void report(String message) {
    throw new IllegalArgumentException(message);
  }

  public static void report(Exception e) {
    throw new RuntimeException(e);
  }
}
