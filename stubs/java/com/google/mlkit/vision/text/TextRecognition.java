package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions;

/**
 * STAND-IN for ML Kit's text recognition entry (its recognizer runs Android-only native code).
 * It takes the place of the served class of the same name and gives a recognizer that hands the
 * work to Debian's tesseract-ocr ({@link TesseractTextRecognizer}), in the script the options ask for.
 */
public class TextRecognition {

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        String language = "eng";
        if (options instanceof JapaneseTextRecognizerOptions) {
            language = "jpn+eng";
        } else if (options instanceof KoreanTextRecognizerOptions) {
            language = "kor+eng";
        } else if (options instanceof ChineseTextRecognizerOptions) {
            language = "chi_sim+eng";
        }
        return new TesseractTextRecognizer(language);
    }
}
