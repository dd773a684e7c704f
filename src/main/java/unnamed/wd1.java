package unnamed;

/** Throw helper: a list that must not be empty is empty. */
public final class wd1 {
  public static void a() {
    throw new java.util.NoSuchElementException("List is empty.");
  }
}
