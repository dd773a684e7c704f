/*
 * Runs ML Kit text recognition on a bitmap or an image Uri, using the recogniser chosen by a
 * stored language preference. On success it draws the recognised text as bold black text on white
 * into a new bitmap. It also rotates the source image by the average tilt of the text blocks to
 * make a preview, and passes both bitmaps to onSuccess; recognition errors go to onFailure. The
 * source and both results are kept in shared fields of this singleton, so overlapping calls
 * overwrite each other. createTextLayoutAndConvertToBitmap reads croppedBitmap, so it works only
 * after a recognize method has set it.
 */
package com.zoho.bcr.camera

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.zoho.bcr.util.PreferenceUtils
import kotlin.math.atan2

/**
 * Multi-language text recognizer
 */

object MultiLanguageTextRecognizer {
    /**
     * These fields are set on success; reading one before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bitmapForRecognition: Bitmap
    lateinit var bitmapForPreview: Bitmap
    lateinit var croppedBitmap: Bitmap

    fun recognizeTextFromImage(
        context: Context,
        bitmap: Bitmap,
        onSuccess: (Bitmap, Bitmap) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        // The source is stored before recognition so the success path can rotate it for the
        // preview.
        croppedBitmap = bitmap
        val recognizer = getRecognizer(context)
        val image = InputImage.fromBitmap(bitmap, 0)

        recognizer.process(image)
            .addOnSuccessListener { visionText ->
                createTextLayoutAndConvertToBitmap(context, visionText, onSuccess)
            }
            .addOnFailureListener { e ->
                onFailure(e)
            }
            .addOnCompleteListener {
                // Each call creates its own client, and it is closed once the task finishes,
                // whether it succeeded or failed.
                recognizer.close()
            }
    }

    fun recognizeTextFromUri(
        context: Context,
        uri: Uri,
        onSuccess: (Bitmap, Bitmap) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        // On API 28 and later ImageDecoder is used, and MediaStore otherwise. This bitmap only
        // feeds the preview, because recognition reads the Uri again through fromFilePath.
        val bitmap: Bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source = ImageDecoder.createSource(context.contentResolver, uri)
            ImageDecoder.decodeBitmap(source)
        } else {
            MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
        }

        croppedBitmap = bitmap
        val recognizer = getRecognizer(context)
        val image = InputImage.fromFilePath(context, uri)

        recognizer.process(image)
            .addOnSuccessListener { visionText ->
                createTextLayoutAndConvertToBitmap(context, visionText, onSuccess)
            }
            .addOnFailureListener { e ->
                onFailure(e)
            }
            .addOnCompleteListener {
                recognizer.close()
            }
    }

    private fun getRecognizer(context: Context): com.google.mlkit.vision.text.TextRecognizer {
        // A key of 22 selects the Japanese recogniser, 5 or 6 the Chinese one, and 23 the Korean
        // one; any other key gets the default Latin recogniser.
        return when (PreferenceUtils.getPrimaryRecognitionLanguageKey(context)) {
            22 ->
                TextRecognition.getClient(JapaneseTextRecognizerOptions.Builder().build())

            5, 6 ->
                TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())

            23 ->
                TextRecognition.getClient(KoreanTextRecognizerOptions.Builder().build())

            else ->
                TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        }
    }

    fun createTextLayoutAndConvertToBitmap(
        context: Context,
        visionText: Text,
        onSuccess: (Bitmap, Bitmap) -> Unit
    ) {
        // The 32 px padding on every side gives the rendered text a white margin.
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(32, 32, 32, 32)
        }

        val textView = TextView(context).apply {
            text = visionText.text
            textSize = 12f
            setTextColor(Color.BLACK)
            setTypeface(null, android.graphics.Typeface.BOLD)
            setLineSpacing(10f, 1f)
        }

        linearLayout.addView(textView)

        // The layout is measured at most the screen width wide and ten screen heights tall, so
        // long text wraps at the screen width. For example, a 1080×2400 screen allows a bitmap of
        // up to 1080×24000.
        val displayMetrics = Resources.getSystem().displayMetrics
        linearLayout.measure(
            View.MeasureSpec.makeMeasureSpec(
                displayMetrics.widthPixels,
                View.MeasureSpec.AT_MOST
            ),
            View.MeasureSpec.makeMeasureSpec(
                displayMetrics.heightPixels * 10,
                View.MeasureSpec.AT_MOST
            )
        )
        // The view is detached, so it gets no layout from a parent. This explicit layout gives it
        // the measured bounds that draw() needs.
        linearLayout.layout(
            0,
            0,
            linearLayout.measuredWidth,
            linearLayout.measuredHeight
        )

        bitmapForRecognition = getBitmapFromView(linearLayout)

        // Calculate rotation angle
        val angles = mutableListOf<Float>()
        // Each block contributes the angle of the line from its first corner point to its second.
        // For example, (0,0) to (100,10) gives atan2(10,100), about 5.71°.
        visionText.textBlocks.forEach { block ->
            block.cornerPoints?.let { points ->
                if (points.size >= 2) {
                    val p0 = points[0]
                    val p1 = points[1]
                    val dx = (p1.x - p0.x).toFloat()
                    val dy = (p1.y - p0.y).toFloat()
                    val angle = atan2(dy, dx)
                    angles.add(Math.toDegrees(angle.toDouble()).toFloat())
                }
            }
        }
        if (angles.isNotEmpty()) {
            // The block angles are averaged and the preview is rotated the opposite way. For
            // example, blocks at 4° and 6° give a −5° rotation. createBitmap enlarges the output
            // to fit the rotated bounds, and filter=true smooths the result.
            val angleToRotate = angles.average().toFloat()
            val matrix = Matrix().apply { postRotate(-angleToRotate) }
            // create rotated preview bitmap from the cropped bitmap
            val rotatedBitmap = Bitmap.createBitmap(
                croppedBitmap, 0, 0,
                croppedBitmap.width, croppedBitmap.height,
                matrix, true
            )
            bitmapForPreview = rotatedBitmap
        } else {
            // fallback: unrotated cropped bitmap
            bitmapForPreview = croppedBitmap
        }
        // Return bitmaps
        onSuccess(bitmapForRecognition, bitmapForPreview)
    }

    /**
     * The bitmap uses the measured size, so the view must be measured before this is called.
     */
    fun getBitmapFromView(view: View): Bitmap {
        val width = view.measuredWidth
        val height = view.measuredHeight
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }
}
