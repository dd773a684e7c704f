/*
 * Settings screen for how names are formatted. It shows the current choice from PreferenceUtils
 * and opens a dialog offering format 1 or format 2. Picking one stores the number through
 * PreferenceUtils, refreshes the label from the stored setting and closes the dialog. The screen
 * also paints the status bar black, builds a custom action bar title, routes home to back, and
 * slides to the right on finish.
 */
package com.zoho.bcr.activities

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.ActionBar
import com.zoho.android.cardscanner.R
import com.zoho.android.cardscanner.databinding.ActivityFieldOptionsBinding
import com.zoho.android.cardscanner.databinding.NameFormatChooseLayoutBinding
import com.zoho.bcr.util.PreferenceUtils
import com.zoho.bcr.widget.BCRTextView

class FieldOptionsActivity : ActionBarContactsActivity() {
    private lateinit var mBinding: ActivityFieldOptionsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityFieldOptionsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // The window must draw the system bar backgrounds for the status bar colour set next to
        // take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setStatusBarColor(resources.getColor(R.color.black))
        prepareActionBar()
        // The label is filled here and again after each choice, so it always reflects the stored
        // setting.
        setSelectedNameFormat()
        mBinding.nameFormatLayout.setOnClickListener { onNameFormatClicked(it) }
    }

    private fun prepareActionBar() {
        val mActionBar: ActionBar = supportActionBar!!
        mActionBar.setDisplayShowTitleEnabled(false)
        mActionBar.setDisplayShowHomeEnabled(true)
        mActionBar.setDisplayShowCustomEnabled(true)
        mActionBar.setDisplayHomeAsUpEnabled(true)
        mActionBar.setBackgroundDrawable((resources.getDrawable(R.color.actionbarbg_color)))
        mActionBar.setIcon(android.R.color.transparent)

        val customView = layoutInflater.inflate(R.layout.custom_choice_list_action_bar, null)
        mActionBar.setCustomView(
            customView,
            ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT
            )
        );

        if (customView != null) {
            val title = getString(R.string.field_options_capt)
            // The header text is replaced only when the string resource is non-empty; the search
            // button is hidden either way.
            if (!TextUtils.isEmpty(title)) {
                val headerTxt = customView.findViewById<View>(R.id.action_view_title) as BCRTextView
                headerTxt.text = title
            }
            customView.findViewById<View>(R.id.search_btn).visibility = View.GONE
        }
    }

    private fun onNameFormatClicked(it: View?) {
        showNameFormatAlert()
    }

    /**
     * A new dialog is built on each tap and handed to the option handlers so they can dismiss it.
     */
    private fun showNameFormatAlert() {
        val selectedFormat = PreferenceUtils.getNameFormat(this)
        val alertDialog = AlertDialog.Builder(this).create()
        val layoutBinding = NameFormatChooseLayoutBinding.inflate(layoutInflater)
        alertDialog.setView(layoutBinding.root)
        // Only a stored 2 ticks the second option; every other stored value ticks the first.
        if (selectedFormat == 2) {
            layoutBinding.option2Tick.visibility = View.VISIBLE
        } else {
            layoutBinding.option1Tick.visibility = View.VISIBLE
        }
        layoutBinding.option1.setOnClickListener { onFormatOneSelected(alertDialog, it) }
        layoutBinding.option2.setOnClickListener { onFormatTwoSelected(alertDialog, it) }
        alertDialog.show()
    }

    /**
     * The choice is stored before the label is refreshed, because the label is read back from
     * PreferenceUtils rather than from the tapped option.
     */
    private fun onFormatOneSelected(alertDialog: AlertDialog, view: View?) {
        PreferenceUtils.setNameFormat(this, 1)
        setSelectedNameFormat()
        alertDialog.dismiss()
    }

    private fun onFormatTwoSelected(alertDialog: AlertDialog, it: View?) {
        PreferenceUtils.setNameFormat(this, 2)
        setSelectedNameFormat()
        alertDialog.dismiss()

    }

    private fun setSelectedNameFormat() {
        // The text comes from getSelectedNameFormat, not from the stored number itself.
        mBinding.nameFormatSelected.text = PreferenceUtils.getSelectedNameFormat(this)
    }

    override fun finish() {
        super.finish()
        slideToRight()
    }

    /**
     * The home button behaves like back, so it ends on finish and its slide-to-right transition.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
