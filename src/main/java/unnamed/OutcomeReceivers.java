/*
 * Casts an object to OutcomeReceiver; other types fail with ClassCastException, while null passes
 * through.
 */
package unnamed;

import android.os.OutcomeReceiver;

public abstract class OutcomeReceivers {

  public static OutcomeReceiver castOutcomeReceiver(Object receiver) {
    return (OutcomeReceiver) receiver;
  }
}
