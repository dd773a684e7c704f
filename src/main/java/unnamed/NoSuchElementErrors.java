package unnamed;

/** Throw helper: a list that must not be empty is empty. */
public final class NoSuchElementErrors {
  public static void throwEmptyList() {
    throw new java.util.NoSuchElementException("List is empty.");
  }
}
