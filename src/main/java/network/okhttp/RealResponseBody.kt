/*
 * Response body that returns a fixed source and content length, and parses its stored content-type
 * string again on each call.
 */
package network.okhttp

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody

class RealResponseBody  constructor(
    private val contentTypeString:String?,
    private val contentLength:Long,
    private val source: okio.BufferedSource) :ResponseBody(){
    override fun source(): okio.BufferedSource {
        return source
    }
    override fun contentLength(): Long {
        return contentLength
    }
    override fun contentType(): MediaType? {
        // A null or unparsable type string yields null.
        return contentTypeString?.let { it.toMediaTypeOrNull() }
    }
}
