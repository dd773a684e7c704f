package com.google.mlkit.vision.text.korean;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

/**
 * STAND-IN for ML Kit's Korean text recognizer options (that recognizer is not served). Given to
 * TextRecognition's stand-in, it asks tesseract for the Korean script as well as Latin.
 */
public class KoreanTextRecognizerOptions extends TextRecognizerOptions {

    private KoreanTextRecognizerOptions() {
        super(null, "korean");
    }

    public static class Builder {
        public KoreanTextRecognizerOptions build() {
            return new KoreanTextRecognizerOptions();
        }
    }
}
