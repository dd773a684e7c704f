/*
 * Uploads a business card image as a multipart request and reports the parsed AIResponse, or an
 * error message, to an AIRecognitionListener. recognizeBusinessCard checks the file and builds the
 * upload part on the calling thread, then makes the network call on the IO dispatcher. Each
 * outcome handled here, including a missing file, goes through deliverOnMainThread so the listener
 * runs on the main thread. Each request gets a fresh UUID that appears in the logs and is passed
 * to APIClient.
 */
package com.zoho.scanner.card.ai

import android.os.Handler
import android.os.Looper
import com.zoho.scanner.card.ai.retrofit.APIClient
import com.zoho.zlog.Log
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Single entry point for AI business card recognition.
 * Call: AIRecognitionManager.recognizeBusinessCard(imagePath, isLocal, listener)
 */
object AIRecognitionManager {

    private const val TAG = "ScanTracker"

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * When already on the main looper, action runs immediately. From any other thread it is posted
     * to mainHandler and runs later.
     */
    internal fun deliverOnMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action()
        else mainHandler.post { action() }
    }

    /**
     * Sends image at [imagePath] to the AI endpoint and invokes [listener] on success or failure.
     * Callbacks are always delivered on the main thread. Runs request on IO dispatcher.
     *
     * @param imagePath Local file path of the business card image
     * @param isLocalServer If true, uses local server URL; otherwise prod
     * @param listener Callbacks for success/failure
     */
    fun recognizeBusinessCard(
        imagePath: String,
        isLocalServer: Boolean = false,
        listener: AIRecognitionListener
    ) {
        Log.d(TAG, "AI API request started, path=$imagePath, isLocal=$isLocalServer")

        val imageFile = File(imagePath)
        // A missing file fails before any coroutine starts. The failure callback runs
        // synchronously only if this was called on the main thread.
        if (!imageFile.exists()) {
            Log.e(TAG, "AI API request failed, image file not found: $imagePath")
            deliverOnMainThread { listener.onRecognitionFailure("Image file not found") }
            return
        }

        val multipartBody = prepareFilePart("attachment", imageFile)
        val requestId = UUID.randomUUID().toString()
        val baseUrl = if (isLocalServer) "https://scanner-local.example/api/v1/" else "https://scanner.example/api/v1/"
        Log.d(TAG, "AI API request, baseUrl=$baseUrl, requestId=$requestId, file=${imageFile.name}")

        CoroutineScope(Dispatchers.IO).launch {
            try {
                Log.d(TAG, "AI API network call started, requestId=$requestId")
                // The client is built inside the try, so an exception while creating it is
                // reported through onRecognitionFailure just like a network error.
                val apiInterface = APIClient.INSTANCE.createAPIInterface(baseUrl, requestId)
                val response = apiInterface.recognizeBusinessCard(multipartBody)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        Log.d(TAG, "AI API response success, requestId=$requestId, status=${body.status}, code=${body.code}")
                        deliverOnMainThread { listener.onRecognitionSuccess(body) }
                    } else {
                        Log.e(TAG, "AI API response failed, empty body, requestId=$requestId")
                        deliverOnMainThread { listener.onRecognitionFailure("Empty response body") }
                    }
                } else {
                    // Uses the first non-empty of: the error body text, the HTTP status message,
                    // or a fallback naming the code. For example, a 500 with an empty body and
                    // empty message yields "Request failed with code 500".
                    val errorMessage = response.errorBody()?.string().takeIf { !it.isNullOrEmpty() }
                        ?: response.message().takeIf { it.isNotEmpty() }
                        ?: "Request failed with code ${response.code()}"
                    Log.e(TAG, "AI API response failed, requestId=$requestId, code=${response.code()}, error=$errorMessage")
                    deliverOnMainThread { listener.onRecognitionFailure(errorMessage) }
                }
            } catch (e: Exception) {
                Log.e(TAG, "AI API request exception, requestId=$requestId, type=${e.javaClass.simpleName}, error=${e.message}")
                Log.e(TAG, android.util.Log.getStackTraceString(e))
                // Reports the exception message when it is non-empty, otherwise the exception's
                // simple class name. For example, a message-less SocketTimeoutException is
                // reported as "SocketTimeoutException".
                deliverOnMainThread { listener.onRecognitionFailure(e.message?.takeIf { it.isNotEmpty() } ?: e.javaClass.simpleName) }
            }
        }
    }
    

    private fun prepareFilePart(paramName: String, imageFile: File): MultipartBody.Part {
        
        // Determine the proper MIME type based on the file extension
        val mimeType = when {
            // This is a case-insensitive suffix check on the whole file name. For example,
            // "card.JPG" maps to image/jpeg, while "card.webp" falls through to
            // application/octet-stream.
            imageFile.name.endsWith("png", ignoreCase = true) -> "image/png".toMediaTypeOrNull()
            imageFile.name.endsWith("jpg", ignoreCase = true) -> "image/jpeg".toMediaTypeOrNull()
            imageFile.name.endsWith("jpeg", ignoreCase = true) -> "image/jpeg".toMediaTypeOrNull()
            else -> "application/octet-stream".toMediaTypeOrNull() // Default for unknown types
        }
        
        // The part carries the file's own name as its filename, and the body reads the file from
        // disk when the request is written.
        val requestFile = imageFile.asRequestBody(mimeType)
        return MultipartBody.Part.createFormData(paramName, imageFile.name, requestFile)
    }
}
