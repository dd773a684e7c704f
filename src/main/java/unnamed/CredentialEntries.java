/*
 * Builds a new credential entry pairing a begin-get option with a slice, one object per call.
 */
package unnamed;

import android.app.slice.Slice;
import android.service.credentials.BeginGetCredentialOption;
import android.service.credentials.CredentialEntry;

public abstract class CredentialEntries {

  public static CredentialEntry newCredentialEntry(
      BeginGetCredentialOption option, Slice slice) {
    return new CredentialEntry(option, slice);
  }
}
