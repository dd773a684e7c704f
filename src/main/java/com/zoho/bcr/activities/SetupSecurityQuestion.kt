/*
 * Prompts the user to set up app lock now or later. "Later" closes the screen with
 * RESULT_CANCELED. Setup opens AppLockActivity for a result, and this screen closes only when that
 * activity returns RESULT_OK.
 */
package com.zoho.bcr.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zoho.android.cardscanner.databinding.ActivitySetupSecurityQuestionBinding
import com.zoho.bcr.applock.AppLockActivity

class SetupSecurityQuestion : BaseAppCompatActivity() {
    private lateinit var mBinding: ActivitySetupSecurityQuestionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivitySetupSecurityQuestionBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        mBinding.laterTv.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        mBinding.setupButton.setOnClickListener {
            startAppLockActivity()
        }
    }

    private fun startAppLockActivity() {
        val lockActivityIntent = Intent(this, AppLockActivity::class.java)
        // If an AppLockActivity is already in the task, CLEAR_TOP with SINGLE_TOP brings that
        // instance back instead of starting another one.
        lockActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        lockActivityIntent.putExtra("actionType", 28)
        lockActivityIntent.putExtra("isMandatory",true)
        // The request code 1037 is what onActivityResult matches below.
        startActivityForResult(lockActivityIntent, 1037)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1037 -> {
                // Any other result leaves this prompt open, so the user can pick setup or later
                // again.
                if (resultCode == Activity.RESULT_OK) {
                    finish()
                }
            }
        }
    }

    override fun finish() {
        super.finish()
        slideFromLeft()
    }
}
