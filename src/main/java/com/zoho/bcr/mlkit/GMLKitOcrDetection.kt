/*
 * Runs ML Kit text recognition on one image file and reports the text through OCRResultListener.
 * The recognizer is chosen once at construction from the first language setting of
 * ZCardRecognizer. detectOcrForImage feeds it the image, flattens blocks into lines, and closes
 * the recognizer when the task finishes, so each instance serves a single detection.
 */
package com.zoho.bcr.mlkit

import android.content.Context
import android.net.Uri
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.zoho.scanner.card.ZCardRecognizer
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GMLKitOcrDetection(
    private val context: Context,
    private val imagePath: String,
    val callBack: OCRResultListener?
) :
    CoroutineScope {
    private val recognizer: TextRecognizer
    private fun getRecognizer(context: Context): TextRecognizer {
        // Only the first entry is read, so an empty language list throws here during construction.
        val languageSupport = ZCardRecognizer.getInstance().geLanguages(context)[0]
        when (languageSupport) {
            22 -> return TextRecognition.getClient(
                JapaneseTextRecognizerOptions.Builder().build()
            ) // Japanese
            23 -> return TextRecognition.getClient(
                KoreanTextRecognizerOptions.Builder().build()
            ) // Korean
            5, 6 -> return TextRecognition.getClient(
                ChineseTextRecognizerOptions.Builder().build()
            ) // Chinese
            else -> return TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        }
    }

    /**
     * Listener bodies are relaunched in this scope, so onOcrComplete and onOcrFailed run on an IO
     * thread rather than the thread the task delivers on.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    fun detectOcrForImage() {
        val listOfText = ArrayList<String>()
        // A missing file returns silently with no callback. An IOException from reading the image
        // is not caught here and reaches the caller.
        if (File(imagePath).exists()) {

            recognizer.process(InputImage.fromFilePath(context, Uri.fromFile(File(imagePath))))
                .addOnSuccessListener { visionText ->
                    launch {
                        for (block: Text.TextBlock in visionText.textBlocks) {
                            for (line: Text.Line in block.lines) {
                                listOfText.add(line.text)
                            }
                        }
                        // Lines are joined in block order with newlines; for example, two blocks
                        // of two lines each give four lines.
                        callBack?.onOcrComplete(listOfText.joinToString(separator = "\n"))
                    }
                }
                .addOnFailureListener { e ->
                    launch {
                        callBack?.onOcrFailed()
                    }
                }
                .addOnCompleteListener {
                    // Runs after both success and failure, so a second call on this instance would
                    // use a closed recognizer.
                    recognizer.close()
                }
        }

    }

    init {
        recognizer = getRecognizer(context)
    }

    interface OCRResultListener {
        fun onOcrComplete(foundText: String)
        fun onOcrFailed()
    }
}
