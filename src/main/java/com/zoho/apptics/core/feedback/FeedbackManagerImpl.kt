/*
 * Declares the feedback manager behind IZAFeedbackManager, built from a context, the database
 * wrapper, and the device, tracking-state, user and auth collaborators; the worker dispatcher
 * defaults to Dispatchers.IO and is a var, so it can be reassigned.
 */
package com.zoho.apptics.core.feedback

import android.content.Context

import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.device.AppticsDeviceTrackingState
import com.zoho.apptics.core.network.AppticsAuthProtocol
import com.zoho.apptics.core.user.AppticsUserManager

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class FeedbackManagerImpl(private val context: Context, private val appticsDB: AppticsDBWrapper,private val appticsDeviceManager: AppticsDeviceManager, private val appticsDeviceTrackingState: AppticsDeviceTrackingState,
    private val appticsUserManager: AppticsUserManager, private val appticsAuthProtocol: AppticsAuthProtocol,private var workerDispatcher: CoroutineDispatcher = Dispatchers.IO) : IZAFeedbackManager {


    companion object {
        /**
         * This sits in the companion object, so every instance shares one mutable value, which
         * starts at -1.
         */
        private var FEEDBACK_ROW_ID_SERVICE = -1
    }


}
