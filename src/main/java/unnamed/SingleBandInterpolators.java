/*
 * Copies a single-band pixel interpolator, returning the copy typed as the general interpolator
 * interface.
 */
package unnamed;

import boofcv.alg.interpolate.InterpolatePixel;
import boofcv.alg.interpolate.InterpolatePixelS;

public abstract class SingleBandInterpolators {

  public static InterpolatePixel copySingleBand(InterpolatePixelS interpolator) {
    return interpolator.copy();
  }
}
