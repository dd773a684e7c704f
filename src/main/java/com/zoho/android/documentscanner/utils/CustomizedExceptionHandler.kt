/*
 * Logs the stack trace of any uncaught exception and writes it to a crash report file in the given
 * folder. It then passes the exception on to the handler that was the default when this one was
 * built. The constructor saves that earlier handler and creates the folder if it is missing.
 */
package com.zoho.android.documentscanner.utils

import com.zoho.zlog.Log
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.io.Writer

class CustomizedExceptionHandler(private val folderPath: String) : Thread.UncaughtExceptionHandler {
    private val defaultUEH: Thread.UncaughtExceptionHandler?

    private fun writeToFile(currentStacktrace: String) {
        try {
            val fileName = folderPath + File.separator + "DocScannerCrashReport.txt"
            if (!File(fileName).exists()) {
                File(fileName).createNewFile()
            }
            val trace = File(fileName)
            // FileWriter without the append flag truncates the file, so it holds only the latest
            // crash's trace.
            val stackTrace = FileWriter(trace)
            stackTrace.append(currentStacktrace)
            stackTrace.flush()
            stackTrace.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        val result: Writer = StringWriter()
        val printWriter = PrintWriter(result)
        e.printStackTrace(printWriter)
        val stacktrace: String = result.toString()
        printWriter.close()
        Log.logException(Exception(stacktrace))
        writeToFile(stacktrace)
        // Hand over to the handler that was installed before this one
        defaultUEH?.uncaughtException(t, e)
    }

    init {
        // This is read when the object is built; if this handler were already the default by then,
        // it would hand the exception to itself again and again.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler()
        if (!File(folderPath).exists()) {
            File(folderPath).mkdirs()
        }
    }
}
