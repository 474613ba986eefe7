/*
 * Runs HTTP work for native code and reports each outcome through the external callbacks, passing
 * the caller's callback reference back unchanged. sendAsyncRequest stores its OkHttp call in
 * pendingCalls and returns that slot's index as the key for cancelAsyncRequest. It then executes
 * the call on an IO coroutine and reports the status, HTTP code and body. downloadFile streams a
 * response into a file, optionally sending If-Modified-Since. Both send enum ordinals across the
 * native boundary, share one lazily built client and the header string format, and record
 * exceptions to Crashlytics tagged with the URL.
 */
package com.calvalio.droid.shared.data

import com.google.firebase.crashlytics.FirebaseCrashlytics
import dateformat.HttpDateFormatter
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.http.HttpMethod

object NetworkHandler {
    /**
     * Here status is an HTTPRequestStatus ordinal, and code is the response code, or 400 when no
     * response was received.
     */
    private external fun onRequestCompleted(status: Int, code: Int, result: String, callbackRef: Long)
    private external fun onDownloadCompleted(status: Int, callbackRef: Long)

    /**
     * Built on first use and shared by both request paths.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .dns(Ipv4FirstDns())
            .build()
    }

    /**
     * Slots are nulled, never removed, so each index stays valid as a key. The list grows by one
     * entry for every request.
     */
    private val pendingCalls: MutableList<Call?> = Collections.synchronizedList(mutableListOf())

    /**
     * The ordinal is the value sent to native code, so the constant order matters, e.g.
     * NotModified is 2.
     */
    enum class DownloadStatus {
        Pending,
        Success,
        NotModified,
        Error,
    }

    /**
     * The ordinal is sent to native code, e.g. ErrorTimeout is 3.
     */
    enum class HTTPRequestStatus {
        Success,
        Error,
        ErrorServerError,
        ErrorTimeout
    }

    // Headers arrive as "name<=>value" pairs joined by "<&>"; Accept-Encoding is skipped.
    private fun Request.Builder.applyHeaders(headers: String) {
        headers.split("<&>").forEach {
            if (it.isNotEmpty()) {
                // A pair without "<=>" yields one part, and this destructuring then throws. A
                // value containing "<=>" keeps only its first segment.
                val (name, value) = it.split("<=>")
                if (name.lowercase(Locale.ROOT) == "accept-encoding") return@forEach
                addHeader(name, value)
            }
        }
    }

    @JvmStatic
    fun cancelAsyncRequest(key: Int): Boolean {
        // Returns false when the key is out of range or the slot was already cleared.
        if (pendingCalls.size > key) {
            val call = pendingCalls[key]
            if (call != null) {
                call.cancel()
                // Clearing the slot means the completion check finds null, so a cancelled request
                // never calls onRequestCompleted.
                pendingCalls[key] = null
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun downloadFile(
        url: String,
        path: String,
        headers: String,
        lastModifiedThreshold: Long,
        _cppCallbackRef: Long,
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            val request = Request.Builder().url(url).apply {
                applyHeaders(headers)
                // Zero means no threshold. The value is in seconds, so 1700000000 becomes
                // 1700000000000 ms for Date.
                if (lastModifiedThreshold != 0L) {
                    addHeader(
                        "If-Modified-Since",
                        HttpDateFormatter.format(Date(lastModifiedThreshold * 1000))
                    )
                }
            }.build()

            // Stays Error for thrown exceptions and for responses that are neither 304 nor
            // successful.
            var status = DownloadStatus.Error
            try {
                val response = client.newCall(request).execute()
                if (response.code == 304) {
                    status = DownloadStatus.NotModified
                } else if (response.isSuccessful) {
                    val file = File(path)
                    // Failures here are ignored. FileOutputStream then creates or truncates the
                    // file, and its own failure turns into Error.
                    try {
                        file.parentFile?.mkdirs()
                    } catch (_: Exception) {
                    }
                    try {
                        file.createNewFile()
                    } catch (_: Exception) {
                    }
                    status = try {
                        // With a null body nothing is copied, yet the result is Success with an
                        // empty file.
                        FileOutputStream(file).use { output ->
                            response.body?.byteStream()?.use { input ->
                                input.copyTo(output)
                            }
                        }
                        DownloadStatus.Success
                    } catch (e: Exception) {
                        DownloadStatus.Error
                    }
                }
                response.close()
            } catch (error: Throwable) {
                FirebaseCrashlytics.getInstance().also {
                    it.setCustomKey("url", url)
                }.recordException(error)
            }

            // Reached on every path, so each download gets exactly one callback.
            onDownloadCompleted(status.ordinal, _cppCallbackRef)
        }
    }

    @JvmStatic
    fun sendAsyncRequest(
        method: String,
        url: String,
        headers: String,
        body: String?,
        _cppCallbackRef: Long,
    ): Int {
        val request = Request.Builder().apply {
            url(url)

            val methodString = method.uppercase()
            // Methods that permit a body get an empty one when body is null, because OkHttp
            // rejects a null body for methods such as POST.
            if (HttpMethod.permitsRequestBody(methodString)) {
                method(methodString, body?.toRequestBody() ?: "".toRequestBody())
            } else {
                method(methodString, null)
            }

            applyHeaders(headers)
        }.build()

        val call = client.newCall(request)
        // Adding and reading the size under one lock makes id the index of this call, even when
        // requests start concurrently.
        val id = synchronized(pendingCalls) {
            pendingCalls.add(call)
            pendingCalls.size - 1
        }

        GlobalScope.launch(Dispatchers.IO) {
            var result = ""
            // These defaults are reported when execute throws: code 400, Error and an empty
            // result.
            var httpCode = 400
            var status = HTTPRequestStatus.Error
            try {
                val response = call.execute()
                httpCode = response.code
                status = if (response.isSuccessful) {
                    HTTPRequestStatus.Success
                } else if (response.code == 408 || response.code == 504) {
                    HTTPRequestStatus.ErrorTimeout
                } else {
                    HTTPRequestStatus.ErrorServerError
                }

                val body = response.body
                result = body?.string() ?: ""

                body?.close()
                response.close()
            } catch (error: Throwable) {
                FirebaseCrashlytics.getInstance().also {
                    it.setCustomKey("url", url)
                }.recordException(error)
                status = HTTPRequestStatus.Error
            }

            // Reports only while the slot still holds an uncancelled call. Clearing it afterwards
            // makes a later cancelAsyncRequest return false.
            if (pendingCalls[id]?.isCanceled() == false) {
                pendingCalls[id] = null
                onRequestCompleted(status.ordinal, httpCode, result, _cppCallbackRef)
            }
        }

        // Returned before the request finishes.
        return id
    }
}
