/*
 * Codec for one HTTP connection: it writes request headers and body, finishes the request, then
 * reads response headers and opens the response body as a source.
 */
package network.okhttp

import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RealConnection
import okio.Sink
import okio.Source

/***
 * 在http连接上写出请求头与请求体，并读取响应头与响应体。
 */
interface ExchangeCodec{
    fun writeRequestHeaders(request: Request)
    fun createRequestBody(request: Request, contentLength: Long): Sink
    fun cancel()
    fun finishRequest()
    fun reportedContentLength(response: Response): Long

    fun openResponseBody(response: Response): Source

    fun readResponseHeaders(expectContinue: Boolean): Response.Builder?

    fun flushRequestBody()
    fun getConnection():RealConnection
}
