/*
 * Copies a multi-band pixel interpolator and returns the copy typed as the general interpolator
 * interface.
 */
package unnamed;

import boofcv.alg.interpolate.InterpolatePixel;
import boofcv.alg.interpolate.InterpolatePixelMB;

public abstract class MultiBandInterpolators {

  public static InterpolatePixel copyMultiBand(InterpolatePixelMB interpolator) {
    return interpolator.copy();
  }
}
