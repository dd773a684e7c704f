/*
 * Starts a new slice builder for the given URI and slice spec.
 */
package unnamed;

import android.app.slice.Slice;
import android.app.slice.SliceSpec;
import android.net.Uri;

public abstract class SliceBuilders {

  public static Slice.Builder newSliceBuilder(Uri uri, SliceSpec spec) {
    return new Slice.Builder(uri, spec);
  }
}
