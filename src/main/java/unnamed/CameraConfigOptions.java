/*
 * Reads single options from a camera configuration, each falling back to a fixed default when the
 * option is unset: the caller's processor, rule 0, the empty use-case factory, or false for both
 * capture-progress and postview support.
 */
package unnamed;

import androidx.camera.core.impl.CameraConfig;
import androidx.camera.core.impl.SessionProcessor;
import androidx.camera.core.impl.UseCaseConfigFactory;

public abstract class CameraConfigOptions {

  public static SessionProcessor retrieveSessionProcessor(
      CameraConfig config, SessionProcessor defaultProcessor) {
    return config.retrieveOption(CameraConfig.OPTION_SESSION_PROCESSOR, defaultProcessor);
  }

  /**
   * An unset combination rule comes back as the boxed default 0 before it is unboxed to the int
   * result.
   */
  public static int retrieveUseCaseCombinationRule(CameraConfig config) {
    return config.retrieveOption(CameraConfig.OPTION_USE_CASE_COMBINATION_REQUIRED_RULE,
        0);
  }

  public static UseCaseConfigFactory retrieveUseCaseConfigFactory(CameraConfig config) {
    return config.retrieveOption(CameraConfig.OPTION_USECASE_CONFIG_FACTORY,
        UseCaseConfigFactory.EMPTY_INSTANCE);
  }

  public static boolean retrieveCaptureProcessProgressSupported(CameraConfig config) {
    return config.retrieveOption(
        CameraConfig.OPTION_CAPTURE_PROCESS_PROGRESS_SUPPORTED, false);
  }

  public static boolean retrievePostviewSupported(CameraConfig config) {
    return config.retrieveOption(
        CameraConfig.OPTION_POSTVIEW_SUPPORTED, false);
  }
}
