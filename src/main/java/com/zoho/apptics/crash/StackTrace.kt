/*
 * Builds the JSON payloads for crashes and ANRs. ANR payloads come from an ApplicationExitInfo
 * trace. getFullStackTrace keeps the text from the main thread's header up to the end marker, and
 * buildANR gives up when no trace can be opened. Exception payloads turn a Throwable and its
 * causes, up to ten throwables in all, into Java-style text and stamp them with the current time.
 * Both builders attach the same device fields. For custom properties they use the argument if
 * given, otherwise the tracker's, otherwise an empty object.
 */
package com.zoho.apptics.crash

import android.app.ApplicationExitInfo
import android.os.Build
import androidx.annotation.RequiresApi
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.exceptions.PlatformCrashType
import com.zoho.apptics.core.getCurrentTime
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import org.json.JSONObject

internal object StackTrace {

    @RequiresApi(Build.VERSION_CODES.R)
    private fun getFullStackTrace(
        exitInfo: ApplicationExitInfo
    ): String? {

        val stackTraceStream: InputStream?

        try {
            // Opening the trace can throw IOException. That is logged and reported as null.
            stackTraceStream = exitInfo.traceInputStream
        } catch (e: IOException) {
            DebugLogger.error(
                message = "AppticsCrash Tracker - An error occurred while retrieving the ANR " +
                        "stack trace.",
                throwable = e
            )
            return null
        }

        // The exit record carries no trace, so there is nothing to parse.
        if (stackTraceStream == null) {
            return null
        }

        val stackTraceReader = BufferedReader(
            InputStreamReader(
                stackTraceStream,
                StandardCharsets.UTF_8
            )
        )

        val crashTrace = StringBuilder()

        var mainThreadCrash = false
        var stopCrashReading = false

        // This stays empty unless the end marker is reached. A trace with no "----- end" line
        // therefore yields an empty string rather than null, and buildANR still builds a payload.
        var mainTrace: String? = ""

        var traceLine: String?

        while (stackTraceReader.readLine().also { traceLine = it } != null) {

            // The flag never resets, so later threads' blocks are collected too. For example, the
            // lines "\"main\" prio=5", "at A", "\"Thread-2\" ..." and "----- end 42 -----" yield
            // the first three lines.
            if (traceLine!!.contains("\"main\" ")) {
                mainThreadCrash = true
            }

            if (traceLine!!.contains("----- end")) {
                stopCrashReading = true
            }

            // The marker line itself is not appended. Everything collected up to the line before
            // it becomes the result.
            if (stopCrashReading) {
                mainTrace = crashTrace.toString()
                break
            } else if (mainThreadCrash) {
                crashTrace.append(traceLine + "\n")
            }

        }

        // Closing the reader also closes the exit record's trace stream.
        stackTraceReader.close()

        return mainTrace
    }

    @RequiresApi(Build.VERSION_CODES.R)
    fun buildANR(
        exitInfo: ApplicationExitInfo,
        timestamp: Long,
        exitDescription: String?,
        customProperties: JSONObject? = null,
    ): JSONObject? {

        // With no trace there is no payload, and initANRTracking then logs and skips recording.
        val stackTrace = getFullStackTrace(exitInfo) ?: return null

        val json = JSONObject()

        json.run {
            put("issuename", exitDescription)
            put("happenedat", timestamp)
            put(
                "customproperties",
                customProperties ?: AppticsCrashTracker.customProperties ?: JSONObject()
            )
            put("screenname", AppticsCrashTracker.getCurrentActivityName())
            // ANR payloads send 0 as the session start time, while exception payloads send the
            // module's sessionStartTime.
            put("sessionstarttime", 0L)
            put("ram", AppticsModule.totalRAM)
            put("rom", AppticsModule.getROM())
            put("edge", AppticsModule.edgeStatus)
            put("batterystatus", AppticsModule.batteryLevelIn)
            put("orientation", AppticsModule.orientation.value)
            put("serviceprovider", AppticsModule.serviceProvider)
            put("networkstatus", AppticsModule.networkStatus)
            put("message", stackTrace)
            put("happenedcount", 1)
            put("errortype", "native")
            // This is a single timestamp, which matches happenedcount of 1.
            put("listofhappenedtime", timestamp)
        }
        return json
    }

    fun buildException(message: String, stackTrace: String, type:PlatformCrashType , customProperties: JSONObject?): JSONObject {
        // One timestamp fills both happenedat and listofhappenedtime, so the two fields agree.
        val placeHolder = getCurrentTime()
        val json = JSONObject()

        // The when expression must cover every PlatformCrashType value, so a new crash type needs
        // its own branch here.
        val exceptionType = when(type){
            PlatformCrashType.NATIVE_CRASH -> "native"
            PlatformCrashType.JS_CRASH ->   "reactnative"
            PlatformCrashType.FLUTTER_CRASH -> "flutter"
        }

        json.run {
            put("networkstatus", AppticsModule.networkStatus)
            put("serviceprovider", AppticsModule.serviceProvider)
            put("orientation", AppticsModule.orientation.value)
            put("batterystatus", AppticsModule.batteryLevelIn)
            put("edge", AppticsModule.edgeStatus)
            put("ram", AppticsModule.totalRAM)
            put("rom", AppticsModule.getROM())
            put("sessionstarttime", AppticsModule.sessionStartTime)
            put("customproperties",
                customProperties?: AppticsCrashTracker.customProperties ?: JSONObject())
            put("issuename", message)
            put("screenname", AppticsCrashTracker.getCurrentActivityName())
            put("happenedat", placeHolder)
            put("message", stackTrace)
            put("happenedcount", 1)
            put("listofhappenedtime", placeHolder)
            put("errortype", exceptionType)
        }
        return json
    }


    /**
     * Writes the throwable, then each cause, as a header line followed by indented "at" frames.
     * Every entry after the first starts with "Caused by: ". For example, a RuntimeException
     * wrapping an IOException gives "java.lang.RuntimeException: msg" and its frames, then "Caused
     * by: java.io.IOException: ..." and its frames.
     */
    internal fun processThrowable(throwable: Throwable): String{
        val byteBuffer=StackTraceBuffer()
        var index=1
        val limit=10
        var cause: Throwable? = throwable
        // The chain stops after ten throwables, so deeper causes are dropped and a cyclic cause
        // chain cannot loop forever.
        while(cause!=null && index<=limit){
            var causedBy=""
            if(index>1)
                causedBy="\nCaused by: "
            // A null canonical name becomes an empty string, and a null message prints as the text
            // null.
            byteBuffer.write("$causedBy${cause.javaClass.canonicalName?:""}: ${cause.message}".toByteArray(Charsets.UTF_8))
            for (element in cause.stackTrace){
                val method=element.let {
                    "${it.className}.${it.methodName}"
                }
                // The file name and line number are printed as given, so an unknown file name
                // appears as null.
                val position=element.let {
                    "(${it.fileName}:${it.lineNumber})"
                }
                byteBuffer.write("\n\tat $method$position".toByteArray(Charsets.UTF_8))
            }

            index++
            cause=cause.cause
        }
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android and
        // so matches the UTF-8 used when writing.
        return String(byteBuffer.toByteArray())
    }

    /**
     * This is the overload the crash listener calls. The issue name is the throwable's message, or
     * empty when it has none, and the trace text from processThrowable goes into the message
     * field.
     */
    fun buildException(throwable: Throwable, customProperties: JSONObject?=null): JSONObject{

        return buildException(message = throwable.message.orEmpty(),
        stackTrace = processThrowable(throwable), type = PlatformCrashType.NATIVE_CRASH,
        customProperties = customProperties)
    }


}
