package com.zoho.apptics.core.feedback

/** In-app feedback; the feedback module that would use it is not part of this app. */
interface IZAFeedbackManager
