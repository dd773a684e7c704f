package com.zoho.apptics.analytics.internal.api

import com.zoho.apptics.analytics.internal.session.SessionTracker

/** Tracks API calls within the current session; nothing in this app reports any. */
internal class ApiTracker(private val sessionTracker: SessionTracker)
