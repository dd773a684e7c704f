/*
 * Handles contact list events for NewContactListActivity. A delete fades out the row and lets
 * DeleteAnimationListener remove the contact afterwards. An upload selects the adapter item and
 * opens the save screen.
 */
package com.zoho.bcr.activities

import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import com.zoho.android.cardscanner.R
import com.zoho.bcr.custom.ui.IndexableListView

class ListViewEventListener(val activity: NewContactListActivity) :
    IndexableListView.OnItemEventListener {

    override fun onDelete(v: View, position: Int) {
        Log.d("Event", "onDelete position :: $position")
        val list = activity.findViewById<IndexableListView>(R.id.contacts_list)
        // getChildAt takes an index among the visible children, so the adapter position is offset
        // by the first visible one. For example, position 12 with first visible 10 gives child 2.
        // A row that is off screen yields null.
        val view: View? = list.getChildAt(position - list.firstVisiblePosition)
        Log.d(
            "onDelete",
            " list_item_container ${activity.findViewById<RelativeLayout>(R.id.list_item_container).javaClass}"
        )
        // The contact is deleted once the fade-out has finished
        val animation: Animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        animation.setAnimationListener(DeleteAnimationListener(this, position))
        // The fade-out runs on the row being deleted.
        (view?.findViewById<RelativeLayout>(R.id.list_item_container)
            ?: activity.findViewById<RelativeLayout>(R.id.list_item_container)).startAnimation(animation)
    }

    override fun onUpload(v: View, position: Int) {
        // The contact is stored on the activity before it starts the screen; both !! throw if the
        // adapter or item is null.
        activity.contact = activity.adapter!!.getItem(position)
        activity.startSaveToServiceActivity(activity.contact!!)
    }

}
