/*
 * Sends an AppticsRequest as an HTTP POST on the IO dispatcher and turns the result into an
 * AppticsResponse. callWith logs the URL, headers and body, opens the connection, sets timeouts
 * and headers, and writes the body as UTF-8. It then reads the reply, or the error stream, into a
 * string for AppticsResponse to parse. Network-level exceptions become an unknown-host response
 * and any other exception an API failure response. The connection is disconnected on every path.
 */
package com.zoho.apptics.core.network

import android.content.Context
import com.zoho.apptics.DebugLogger
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppticsNetworkImpl(
    private val context: Context
) : AppticsNetwork {

    /**
     * withAggressiveTimeout chooses 500 ms instead of 10000 ms, used for both the connect and read
     * timeouts.
     */
    override suspend fun callWith(
        withAggressiveTimeout: Boolean,
        appticsRequest: AppticsRequest
    ): AppticsResponse = withContext(Dispatchers.IO) {


        // Declared outside the try so the finally block can disconnect it even when a later step
        // throws.
        var urlConnection: HttpURLConnection? = null

        return@withContext try {

            DebugLogger.debug("${appticsRequest.url}")
            DebugLogger.debug("------ HEADERS ------")
            appticsRequest.headers?.entries?.forEach {
                DebugLogger.debug("${it.key} - ${it.value}")
            }
            if (appticsRequest.body != null) {
                DebugLogger.debug("------ BODY ------")
                DebugLogger.debug(appticsRequest.body)
            }
            appticsRequest.getMultipart()?.let {
                DebugLogger.debug("MultiPart > ${it::class.java}")
            }
            urlConnection = appticsRequest.url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"

            if (withAggressiveTimeout) {
                urlConnection.readTimeout = 500
                urlConnection.connectTimeout = 500
            } else {
                urlConnection.readTimeout = 10000
                urlConnection.connectTimeout = 10000
            }

            appticsRequest.headers?.entries?.forEach {
                urlConnection.setRequestProperty(it.key, it.value)
            }

            appticsRequest.body?.let {
                // doOutput has to be set before outputStream is requested; the use block closes
                // the writer, which flushes the body out before the response is read. With a null
                // body nothing is written.
                urlConnection.doOutput = true
                BufferedWriter(
                    OutputStreamWriter(urlConnection.outputStream, Charsets.UTF_8), 8 * 1024
                ).use { bufferedWriter -> bufferedWriter.write(it) }
            }

            appticsRequest.getMultipart()?.apply {
            }

            urlConnection.connect()

            // Reading responseCode makes the exchange happen if connect has not already done so,
            // and can throw the timeout or connect exceptions caught below.
            val responseCode = urlConnection.responseCode

            // Only 200 reads inputStream; any other code, such as 401 or 500, reads errorStream,
            // so its JSON error body still reaches AppticsResponse. A null errorStream ends in the
            // generic catch and yields an API failure response.
            val response = (if (responseCode == 200) {
                urlConnection.inputStream.readBytes()
            } else urlConnection.errorStream.readBytes()).toString(Charsets.UTF_8)
            DebugLogger.debug("response code - $responseCode")
            DebugLogger.debug(response)
            AppticsResponse(response)
        } catch (ssl: SSLHandshakeException) {
            DebugLogger.error("AppticsNetwork", ssl)
            AppticsResponse.unknownHostResponse()
        } catch (unknownHost: UnknownHostException) {
            DebugLogger.error("AppticsNetwork", unknownHost)
            AppticsResponse.unknownHostResponse()
        } catch (timOut: SocketTimeoutException) {
            DebugLogger.error("AppticsNetwork", timOut)
            AppticsResponse.unknownHostResponse()
        } catch (connectException: ConnectException) {
            DebugLogger.error("AppticsNetwork", connectException)
            AppticsResponse.unknownHostResponse()
        } catch (httpException: Exception) {
            DebugLogger.error("AppticsNetwork", httpException)
            DebugLogger.debug(message = null, throwable = httpException)
            AppticsResponse.apiFailureResponse()
        } finally {
            // The safe call is needed because an exception can occur before openConnection assigns
            // the connection.
            urlConnection?.disconnect()
        }
    }
}
