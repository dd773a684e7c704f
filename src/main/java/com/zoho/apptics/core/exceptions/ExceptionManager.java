package com.zoho.apptics.core.exceptions;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.json.JSONObject;

/**
 * Each method is a Kotlin suspend function called from Java. The result is the value or the
 * coroutine-suspended marker.
 */
public interface ExceptionManager {
    Object isExceptionDataAvailable(Continuation<? super Boolean> continuation);

    Object recordCrash(JSONObject crash, boolean firstFlag, boolean secondFlag, boolean thirdFlag, Continuation<? super Unit> continuation);

    Object syncCrash(Continuation<? super Unit> continuation);

    Object syncNonFatal(Continuation<? super Unit> continuation);
}
