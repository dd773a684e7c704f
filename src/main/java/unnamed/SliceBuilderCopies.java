/*
 * Creates a new slice builder from an existing builder on each call.
 */
package unnamed;

import android.app.slice.Slice;

public abstract class SliceBuilderCopies {

  public static Slice.Builder copySliceBuilder(Slice.Builder original) {
    return new Slice.Builder(original);
  }
}
