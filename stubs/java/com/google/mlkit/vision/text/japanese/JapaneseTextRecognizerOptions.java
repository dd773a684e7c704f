package com.google.mlkit.vision.text.japanese;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

/**
 * STAND-IN for ML Kit's Japanese text recognizer options (that recognizer is not served). Given to
 * TextRecognition's stand-in, it asks tesseract for the Japanese script as well as Latin.
 */
public class JapaneseTextRecognizerOptions extends TextRecognizerOptions {

    private JapaneseTextRecognizerOptions() {
        super(null, "japanese");
    }

    public static class Builder {
        public JapaneseTextRecognizerOptions build() {
            return new JapaneseTextRecognizerOptions();
        }
    }
}
