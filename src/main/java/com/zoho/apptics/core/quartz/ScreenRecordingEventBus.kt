/*
 * Publishes screen-recording init events on a shared flow whose replay of one lets a collector
 * that subscribes after postInitEvent still receive the latest event.
 */
package com.zoho.apptics.core.quartz

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class ScreenRecordingEventBus {
    private val _eventBus = MutableSharedFlow<Any>(replay = 1)
    val eventBus: SharedFlow<Any> = _eventBus

    fun postInitEvent(data: ZAQData) {
        _eventBus.tryEmit(ZAQEvents.InitScreenRecording(data))
    }

    sealed class ZAQEvents{
        data class InitScreenRecording(val zaqData: ZAQData): ZAQEvents()
    }

    companion object
}
