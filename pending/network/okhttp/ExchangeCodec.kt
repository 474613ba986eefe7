package network.okhttp

import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RealConnection
import ua.v_2
import ua.x_2

/***
 * 在http连接上写出请求头与请求体，并读取响应头与响应体。
 */
interface ExchangeCodec{
    fun writeRequestHeaders(request: Request)
    fun createRequestBody(request: Request, contentLength: Long): v_2
    fun cancel()
    fun finishRequest()
    fun reportedContentLength(response: Response): Long

    fun openResponseBody(response: Response): x_2

    /**
     * The result is nullable, so callers must check it before building a response.
     */
    fun readResponseHeaders(expectContinue: Boolean): Response.Builder?

    fun flushRequestBody()
    fun getConnection():RealConnection
}
