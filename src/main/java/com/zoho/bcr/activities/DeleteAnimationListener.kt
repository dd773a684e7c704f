/*
 * Waits for a row's fade-out to end, then has the owning activity delete the contact at the
 * position captured when the animation was set up.
 */
package com.zoho.bcr.activities

import android.util.Log
import android.view.animation.Animation

class DeleteAnimationListener(
    private val listener: ListViewEventListener,
    private val position: Int
) :
    Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        Log.d("Event", "onDelete after animation position :: $position")
        // Deleting here, not at start, lets the row vanish visually first.
        listener.activity.deleteContact(position)
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

}
