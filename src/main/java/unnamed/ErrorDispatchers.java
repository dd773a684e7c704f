/*
 * Passes error to the receiver's onError; receiver must be non-null.
 */
package unnamed;

import android.os.OutcomeReceiver;

public abstract class ErrorDispatchers {

  public static void deliverError(OutcomeReceiver receiver, Throwable error) {
    receiver.onError(error);
  }
}
