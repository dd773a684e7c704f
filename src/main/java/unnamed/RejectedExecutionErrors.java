/*
 * Throws RejectedExecutionException of prefix then suffix; null values show as null.
 */
package unnamed;

import java.util.concurrent.RejectedExecutionException;

public final class RejectedExecutionErrors {

  public static void throwRejectedExecution(Object prefix, Object suffix) {
    throw new RejectedExecutionException("" + prefix + suffix);
  }
}
