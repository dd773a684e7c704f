package com.google.mlkit.vision.text.chinese;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

/**
 * STAND-IN for ML Kit's Chinese text recognizer options (that recognizer is not served). Given to
 * TextRecognition's stand-in, it asks tesseract for the Chinese script as well as Latin.
 */
public class ChineseTextRecognizerOptions extends TextRecognizerOptions {

    private ChineseTextRecognizerOptions() {
        super(null, "chinese");
    }

    public static class Builder {
        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
