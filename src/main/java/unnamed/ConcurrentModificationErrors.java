/*
 * Throws a bare ConcurrentModificationException, carrying neither message nor cause.
 */
package unnamed;

import java.util.ConcurrentModificationException;

public final class ConcurrentModificationErrors {

  public static void throwConcurrentModification() {
    throw new ConcurrentModificationException();
  }
}
