/*
 * Hides an overlay view by clipping away a growing strip from its left edge until nothing is left,
 * then sets the view to GONE and calls onRevealComplete. start() shows the view and posts the
 * animation so the view has a size first; cancel() stops it.
 */
package com.zoho.bcr.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Animates a solid overlay that gradually disappears from left to right.
 */
class CardRevealOverlayAnimator(
    private val overlayView: View,
    private val durationMs: Long = 6000,
    private val onRevealComplete: () -> Unit
) {
    private var revealAnimator: ValueAnimator? = null
    private var overlayWidth = 0
    private var overlayHeight = 0
    private var isRevealComplete = false

    fun start() {
        overlayView.visibility = View.VISIBLE
        // Posting defers the work until after a layout pass. If the view still has zero width or
        // height then, nothing animates and completion never fires.
        overlayView.post {
            startRevealAnimation()
        }
    }

    fun cancel() {
        // A ValueAnimator's cancel also calls onAnimationEnd, so cancelling a running reveal still
        // hides the overlay and runs the callback.
        revealAnimator?.cancel()
        revealAnimator = null
    }

    fun isComplete(): Boolean = isRevealComplete

    private fun startRevealAnimation() {
        if (overlayView.width == 0 || overlayView.height == 0) return
        overlayWidth = overlayView.width
        overlayHeight = overlayView.height
        applyClip(0)

        // The value grows linearly from 0 to the full width. For example, with a width of 600 px
        // and 6000 ms, the left 300 px are cut away at 3000 ms.
        revealAnimator = ValueAnimator.ofInt(0, overlayWidth).apply {
            duration = durationMs
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                val revealedWidth = animation.animatedValue as Int
                applyClip(revealedWidth)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    markRevealComplete()
                }
            })
            start()
        }
    }

    private fun applyClip(revealedWidth: Int) {
        if (overlayWidth == 0 || overlayHeight == 0) return
        // The clip keeps the area from revealedWidth to the right edge, so a value of 0 leaves the
        // whole overlay visible.
        val clip = Rect(revealedWidth, 0, overlayWidth, overlayHeight)
        overlayView.clipBounds = clip
    }

    private fun markRevealComplete() {
        // The callback runs at most once per instance, because the flag is never reset.
        if (isRevealComplete) return
        isRevealComplete = true
        overlayView.clipBounds = null
        overlayView.visibility = View.GONE
        onRevealComplete()
    }

    companion object
}
