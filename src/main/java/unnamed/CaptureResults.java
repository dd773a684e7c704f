/*
 * Bridges camera capture results: conversion to a platform result returns null for any input, and
 * a result's flash state is copied into an EXIF builder.
 */
package unnamed;

import android.hardware.camera2.CaptureResult;

import androidx.camera.core.impl.CameraCaptureResult;
import androidx.camera.core.impl.utils.ExifData;

public abstract class CaptureResults {

  public static CaptureResult toCaptureResult(CameraCaptureResult cameraCaptureResult) {
    return null;
  }

  public static void copyFlashState(CameraCaptureResult result, ExifData.Builder builder) {
    builder.setFlashState(result.getFlashState());
  }
}
