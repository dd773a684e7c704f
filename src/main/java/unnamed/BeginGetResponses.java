/*
 * Supplies a fresh, empty builder for a begin-get credential response on each call.
 */
package unnamed;

import android.service.credentials.BeginGetCredentialResponse;

public abstract class BeginGetResponses {

  public static BeginGetCredentialResponse.Builder newBeginGetBuilder() {
    return new BeginGetCredentialResponse.Builder();
  }
}
