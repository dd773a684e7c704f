/*
 * Races an AI recogniser against an SDK recogniser for one contact and reports at most one
 * outcome: a contact with its source through onProceed, or onFailure when both fail. Each track
 * callback records that track's state and contact, then calls tryResolve to re-check the combined
 * state. The deadline runnable posted by start sets deadlineElapsed and re-checks once more. After
 * a decision, or once isActive() is false, every later callback does nothing, and each decision
 * removes the pending deadline. The state lives in plain fields with no locking, and the deadline
 * runnable updates them on the handler's thread.
 */
package com.zoho.bcr.camera

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import com.zoho.scanner.model.BCRContact

/**
 * Coordinates parallel AI and SDK recognition results. AI is preferred when it completes
 * within the preference window; otherwise the SDK result is used once the deadline elapses.
 */
class ParallelRecognitionCoordinator(
    private val aiPreferenceWindowMs: Long = 15_000L,
    private val handler: Handler = Handler(Looper.getMainLooper()),
    private val onProceed: (BCRContact, RecognitionSource) -> Unit,
    private val onFailure: () -> Unit,
    private val isActive: () -> Boolean,
) {
    enum class RecognitionSource { AI, SDK }

    private enum class TrackState { PENDING, SUCCESS, FAILURE }

    /**
     * Captured at construction, so the preference window is measured from here, not from when
     * start() posts the deadline.
     */
    private val sessionStartMs = SystemClock.elapsedRealtime()
    private var aiState = TrackState.PENDING
    private var sdkState = TrackState.PENDING
    private var aiContact: BCRContact? = null
    private var sdkContact: BCRContact? = null
    /**
     * Set only on AI success; aiWithinPreferenceWindow compares it with sessionStartMs.
     */
    private var aiCompletedMs = 0L
    private var deadlineElapsed = false
    /**
     * Once true, every callback and tryResolve returns at once, so at most one of onProceed or
     * onFailure runs.
     */
    private var decisionMade = false

    /**
     * Runs on the handler's thread when the window ends and marks the deadline, so tryResolve can
     * fall back to the SDK result.
     */
    private val deadlineRunnable = Runnable {
        deadlineElapsed = true
        tryResolve()
    }

    fun start() {
        // The deadline fallback depends on this call; without it, an SDK success while AI is still
        // pending never resolves.
        handler.postDelayed(deadlineRunnable, aiPreferenceWindowMs)
    }

    fun cancel() {
        // Only removes the pending deadline and leaves decisionMade unset, so later track
        // callbacks can still resolve while isActive() is true.
        handler.removeCallbacks(deadlineRunnable)
    }

    fun onAiSuccess(aiContact: BCRContact) {
        // Ignored once the host is inactive or a decision exists, so late results cannot overwrite
        // the stored state.
        if (!isActive() || decisionMade) return
        aiState = TrackState.SUCCESS
        this.aiContact = aiContact
        aiCompletedMs = SystemClock.elapsedRealtime()
        tryResolve()
    }

    fun onAiFailure() {
        if (!isActive() || decisionMade) return
        aiState = TrackState.FAILURE
        tryResolve()
    }

    fun onSdkSuccess(sdkContact: BCRContact) {
        if (!isActive() || decisionMade) return
        sdkState = TrackState.SUCCESS
        this.sdkContact = sdkContact
        tryResolve()
    }

    fun onSdkFailure() {
        if (!isActive() || decisionMade) return
        sdkState = TrackState.FAILURE
        tryResolve()
    }

    private fun tryResolve() {
        if (!isActive() || decisionMade) return

        // Branches are tested in order and the first match wins; the deadlineElapsed branch is
        // reached only when no state pair above matches, such as an SDK success with AI still
        // pending.
        when {
            // AI failed, SDK succeeded before the deadline
            aiState == TrackState.FAILURE && sdkState == TrackState.SUCCESS && !deadlineElapsed -> {
                proceed(RecognitionSource.SDK)
            }
            aiState == TrackState.FAILURE && sdkState == TrackState.SUCCESS -> {
                proceed(RecognitionSource.SDK)
            }
            aiState == TrackState.SUCCESS && sdkState == TrackState.FAILURE -> {
                proceed(RecognitionSource.AI)
            }
            // AI success, SDK still pending — take AI if it finished within the preference window
            aiState == TrackState.SUCCESS && sdkState == TrackState.PENDING -> {
                // Example: the session starts at 1000 ms and AI completes at 14000 ms, giving
                // 13000 ≤ 15000, so AI is taken at once; if AI completes at 17000 ms the
                // difference is 16000 and nothing happens here.
                if (aiWithinPreferenceWindow()) {
                    proceed(RecognitionSource.AI)
                }
                // Otherwise the final decision waits for the SDK (onSdkSuccess → proceed SDK)
            }
            // Both succeeded — prefer AI if within window; else SDK after deadline
            aiState == TrackState.SUCCESS && sdkState == TrackState.SUCCESS -> {
                when {
                    aiWithinPreferenceWindow() -> proceed(RecognitionSource.AI)
                    // Reached when AI finished after the window; the SDK contact wins only after
                    // the deadline runnable has run.
                    deadlineElapsed -> proceed(RecognitionSource.SDK)
                    else -> {} // AI finished late; wait for the deadline
                }
            }
            // Both failed
            aiState == TrackState.FAILURE && sdkState == TrackState.FAILURE -> proceedFailure()

            // Deadline: auto-fill from available success
            deadlineElapsed -> {
                when {
                    // The SDK succeeded and AI is still pending when the deadline fires, so the
                    // SDK contact is used without waiting for AI.
                    sdkState == TrackState.SUCCESS && aiState == TrackState.PENDING -> proceed(RecognitionSource.SDK)
                    aiState == TrackState.FAILURE && sdkState == TrackState.SUCCESS -> proceed(RecognitionSource.SDK)
                    aiState == TrackState.SUCCESS && sdkState == TrackState.SUCCESS -> proceed(RecognitionSource.SDK)
                    aiState == TrackState.PENDING && sdkState == TrackState.PENDING -> {} // wait for one to succeed
                }
            }
        }
    }

    /**
     * Only meaningful after AI success; before that aiCompletedMs is 0 and the difference is
     * negative.
     */
    private fun aiWithinPreferenceWindow(): Boolean =
        aiCompletedMs - sessionStartMs <= aiPreferenceWindowMs

    private fun proceed(source: RecognitionSource) {
        if (decisionMade) return
        // Picks the stored contact for the chosen source; a null contact returns without setting
        // decisionMade, which leaves the race open.
        val contact = when (source) {
            RecognitionSource.AI -> aiContact
            RecognitionSource.SDK -> sdkContact
        } ?: return
        decisionMade = true
        // Cancels the deadline so its runnable cannot call tryResolve after the decision.
        handler.removeCallbacks(deadlineRunnable)
        Log.d("RECOGNITION_LOG", formatDecisionLog(source))
        onProceed(contact, source)
    }

    private fun proceedFailure() {
        if (decisionMade) return
        decisionMade = true
        handler.removeCallbacks(deadlineRunnable)
        Log.d("RECOGNITION_LOG", "Recognition failed: both AI and SDK tracks failed")
        // Reached only when both tracks have reported failure.
        onFailure()
    }

    private fun formatDecisionLog(source: RecognitionSource): String {
        // The window check runs only for SUCCESS, because aiCompletedMs is unset in the other
        // states.
        val winMs = when (aiState) {
            TrackState.SUCCESS -> {
                val within = aiWithinPreferenceWindow()
                "aiWithinTimeLimit=$within"
            }
            TrackState.PENDING -> "aiWithinTimeLimit=pending"
            TrackState.FAILURE -> "aiWithinTimeLimit=n/a"
        }
        return "Recognition data source: ${source.name} (ai=${aiState.name}, sdk=${sdkState.name}, $winMs, deadlineElapsed=$deadlineElapsed)"
    }

    companion object
}
