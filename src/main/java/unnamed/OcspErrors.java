/*
 * Raises an OCSP exception of prefix plus cause, keeping cause as its cause, and rethrows it
 * through a generic helper so it needs no throws clause.
 */
package unnamed;

import org.bouncycastle.ocsp.OCSPException;

public final class OcspErrors {

  public static void throwOcspException(String prefix, Exception cause) {
    try {
      throw new OCSPException(new StringBuilder(prefix).append(cause).toString(), cause);
    } catch (Throwable thrown) {
      // The helper never returns; the throw here only satisfies the compiler.
      throw rethrowUnchecked(thrown);
    }
  }

  // Rethrows the checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // T is erased, so this cast never fails at runtime and the original exception object
    // propagates; the RuntimeException return type lets callers write throw.
    throw (T) thrown;
  }
}
