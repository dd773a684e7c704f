/*
 * Accepts an encoder callback and does nothing with it; null is accepted too.
 */
package unnamed;

import androidx.camera.video.internal.encoder.EncoderCallback;

public abstract class EncoderCallbacks {

  public static void ignoreCallback(EncoderCallback callback) {
  }
}
