package com.zoho.scanner.cropview.crop;

/** Called once the crop view has drawn the image without its corner overlay. */
public interface CanvasListener {
    void clearCanvasCallback();
}
