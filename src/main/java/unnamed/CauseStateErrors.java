/*
 * Throws IllegalStateException with prefix plus suffix as its message, keeping e as its cause.
 */
package unnamed;

public final class CauseStateErrors {

  public static void throwIllegalStateCause(String prefix, Object suffix, Throwable e) {
    throw new IllegalStateException(new StringBuilder(prefix).append(suffix).toString(), e);
  }
}
