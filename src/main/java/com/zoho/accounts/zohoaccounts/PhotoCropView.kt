package com.zoho.accounts.zohoaccounts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The crop area of ProfileCropActivity: shows the photo fitted in the view with a square frame at its centre
 * (its side the photo's shorter side), and hands back the photo and the frame's place in it.
 */
class PhotoCropView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var bitmap: Bitmap? = null
    private val framePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 4f
    }

    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        invalidate()
    }

    fun getBitmap(): Bitmap = bitmap!!

    /** The frame in the photo's pixels: x, y, width and height. */
    fun getImageCoordinates(): HashMap<String, Int> {
        val frame = frame(getBitmap())
        return hashMapOf("x" to frame.left, "y" to frame.top, "width" to frame.width(), "height" to frame.height())
    }

    private fun frame(bitmap: Bitmap): Rect {
        val side = minOf(bitmap.width, bitmap.height)
        val left = (bitmap.width - side) / 2
        val top = (bitmap.height - side) / 2
        return Rect(left, top, left + side, top + side)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val photo = bitmap ?: return
        val fit = Matrix()
        fit.setRectToRect(RectF(0f, 0f, photo.width.toFloat(), photo.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        canvas.drawBitmap(photo, fit, null)
        val frame = RectF(frame(photo))
        fit.mapRect(frame)
        canvas.drawRect(frame, framePaint)
    }
}
