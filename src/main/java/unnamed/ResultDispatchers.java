/*
 * Hands result to the receiver's onResult; receiver must be non-null.
 */
package unnamed;

import android.os.OutcomeReceiver;

public abstract class ResultDispatchers {

  public static void deliverResult(OutcomeReceiver receiver, Object result) {
    receiver.onResult(result);
  }
}
