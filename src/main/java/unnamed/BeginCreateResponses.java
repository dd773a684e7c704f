/*
 * Supplies a fresh, empty builder for a begin-create credential response on each call.
 */
package unnamed;

import android.service.credentials.BeginCreateCredentialResponse;

public abstract class BeginCreateResponses {

  public static BeginCreateCredentialResponse.Builder newBeginCreateBuilder() {
    return new BeginCreateCredentialResponse.Builder();
  }
}
