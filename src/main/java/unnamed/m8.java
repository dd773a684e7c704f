package unnamed;

/** Throw helper: a failed requirement (IllegalArgumentException). */
public final class m8 {
  public static void a(String message) {
    throw new IllegalArgumentException(message);
  }
}
