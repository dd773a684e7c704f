/*
 * Runs a bundled TensorFlow Lite model that finds document corners in a bitmap. initialise
 * memory-maps the model, resizes input to 320x320 floats, and allocates output arrays shaped like
 * output tensors 1 and 4; it must run before interpret or close. interpret fills those reused
 * arrays. postProcess then orders the keypoints, clamps them to 0..1 and turns each (y, x) into a
 * PointF, provided any confidence reaches the cutoff.
 */
package com.zoho.zlabs.smartcropping.library

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import java.io.FileInputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.support.common.ops.CastOp
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.image.ops.ResizeOp

class ModelInterpreter(private val context: Context) {
    private lateinit var interpreter: Interpreter
    private lateinit var tensorProcessor: ImageProcessor
    private lateinit var keypointArray: Array<Array<Array<FloatArray>>>
    private lateinit var kptConfArray: Array<Array<FloatArray>>

    private fun loadModelFile(): MappedByteBuffer {
        // openFd works only on assets stored uncompressed; any failure here reaches callers of
        // initialise as SmartCropException.
        context.assets.openFd("model.tflite").use { assetFd ->
            with(assetFd) {
                FileInputStream(fileDescriptor).use { inputStream ->
                    val fileChannel = inputStream.channel
                    // The mapping covers just this asset's region of the package file and stays
                    // valid after the stream and channel are closed.
                    return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)
                }
            }
        }
    }

    private fun postProcess(
        keypointsData: Array<Array<Array<FloatArray>>>,
        confidenceData: Array<Array<FloatArray>>
    ): SmartCropResult {
        val polygonPredictionConf = confidenceData[0][0]
        var corners: DocCorners? = null
        // Also true for an empty array; e.g. confidences [0.05, 0.12] give false because 0.12
        // reaches 0.11.
        val belowThreshold = polygonPredictionConf.all { it < POLY_THRESHOLD_CONF }
        val isCornerDetected = belowThreshold.not()

        if (belowThreshold.not()) {
            // New PointF values are built from the clamped copy, so later runs overwriting the
            // shared arrays leave a returned result unchanged.
            val sortedPts = minMaxThreshold(sortPts(keypointsData[0][0]))
            // Each keypoint is stored as (y, x)
            corners = DocCorners(
                topLeft = PointF(sortedPts[0][1], sortedPts[0][0]),
                topRight = PointF(sortedPts[1][1], sortedPts[1][0]),
                bottomRight = PointF(sortedPts[2][1], sortedPts[2][0]),
                bottomLeft = PointF(sortedPts[3][1], sortedPts[3][0])
            )
        }

        return SmartCropResult(corners, isCornerDetected)
    }

    private fun preprocess(bitmap: Bitmap): Triple<TensorImage, Array<Array<Array<FloatArray>>>, Array<Array<FloatArray>>> {
        val inputImage = TensorImage.fromBitmap(bitmap)

        val processedTensor = tensorProcessor.process(inputImage)

        return Triple(processedTensor, keypointArray, kptConfArray)
    }

    private fun sortPts(pts: Array<FloatArray>): Array<FloatArray> {
        // Sorts on index 0, the y value; e.g. (0.1,0.2),(0.9,0.9),(0.1,0.8),(0.9,0.1) puts the two
        // y=0.1 points first. Fewer than four points throws; with more, only the four with
        // smallest y are used.
        val sortedPtsXY = pts.sortedBy { it[0] }

        val left = listOf(sortedPtsXY[0], sortedPtsXY[1]).sortedBy { it[1] }
        val right = listOf(sortedPtsXY[2], sortedPtsXY[3]).sortedBy { it[1] }

        // Continuing the example: the top pair by x is (0.1,0.2),(0.1,0.8) and the bottom pair is
        // (0.9,0.1),(0.9,0.9), returned as top-left, top-right, bottom-right, bottom-left.
        return arrayOf(left[0], left[1], right[1], right[0])
    }

    private fun minMaxThreshold(
        undenormalisedPolygon: Array<FloatArray>,
        min: Float = 0f,
        max: Float = 1f
    ): Array<Array<Float>> {
        // Clamps each value, e.g. -0.03 becomes 0 and 1.2 becomes 1.
        return undenormalisedPolygon.map { row ->
            row.map { value -> value.coerceIn(min, max) }.toTypedArray()
        }.toTypedArray()
    }

    @Throws(SmartCropException::class)
    fun initialise() {
        val model = try {
            loadModelFile()
        } catch (e: Exception) {
            throw SmartCropException(e.toString())
        }

        interpreter = Interpreter(model.asReadOnlyBuffer())

        tensorProcessor = ImageProcessor.Builder()
            .add(ResizeOp(IMG_SIZE, IMG_SIZE, ResizeOp.ResizeMethod.BILINEAR))
            .add(CastOp(DataType.FLOAT32))
            .build()

        // Indices 1 and 4 must match the keys that interpret puts into its output map.
        val outputShape1 = interpreter.getOutputTensor(1).shape()
        keypointArray = Array(outputShape1[0]) {
            Array(outputShape1[1]) {
                Array(outputShape1[2]) {
                    FloatArray(outputShape1[3])
                }
            }
        }

        val outputShape4 = interpreter.getOutputTensor(4).shape()
        kptConfArray = Array(outputShape4[0]) {
            Array(outputShape4[1]) {
                FloatArray(outputShape4[2])
            }
        }
    }

    fun close() {
        interpreter.close()
    }

    fun interpret(bitmap: Bitmap): SmartCropResult {
        val (image, keypointArray, kptConfArray) = preprocess(bitmap)

        val results = hashMapOf<Int, Any>()
        results[1] = keypointArray
        results[4] = kptConfArray

        interpreter.runForMultipleInputsOutputs(arrayOf(image.buffer), results)

        return postProcess(keypointArray, kptConfArray)
    }

    companion object {
        private const val POLY_THRESHOLD_CONF = 0.11
        private const val IMG_SIZE = 320
    }
}
