package unnamed;

public final class CoroutineErrors {

  /**
   * Fails the running call with the given message.
   */
  public static void fail(String message) {
    throw new IllegalStateException(message);
  }
}
