/*
 * Looks up a default camera configuration for a camera and context; it returns null for every
 * input, so callers must expect null.
 */
package unnamed;

import android.content.Context;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.impl.CameraConfig;
import androidx.camera.core.impl.CameraConfigProvider;

public abstract class CameraConfigs {

  static {
    CameraConfigProvider provider = CameraConfigProvider.EMPTY;
  }

  public static CameraConfig getDefault(CameraInfo cameraInfo, Context context) {
    return null;
  }
}
