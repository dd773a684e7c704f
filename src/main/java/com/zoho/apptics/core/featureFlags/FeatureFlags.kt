package com.zoho.apptics.core.featureFlags

/** Feature switches handed to the token classes; none is read yet. */
class FeatureFlags
