package unnamed;

/** Throw helper: a requirement failed on a count; the count is appended to the message. */
public final class IntArgumentErrors {
  public static void throwIllegalArgumentInt(String prefix, int value) {
    throw new IllegalArgumentException(prefix + value);
  }
}
