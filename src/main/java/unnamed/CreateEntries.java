/*
 * Wraps a slice in a new credential create entry on each call.
 */
package unnamed;

import android.app.slice.Slice;
import android.service.credentials.CreateEntry;

public abstract class CreateEntries {

  public static CreateEntry newCreateEntry(Slice slice) {
    return new CreateEntry(slice);
  }
}
