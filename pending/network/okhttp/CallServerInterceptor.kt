package network.okhttp

import java.net.ProtocolException
import okhttp3.Interceptor
import okhttp3.Response
import ua.o_2

/** 该拦截器向远程服务器写出请求并读取响应。 */
class CallServerInterceptor(forWebSocket: Boolean) : Interceptor {

  private val forWebSocket = forWebSocket

  /**
   * Sends the request and reads the response. Each step depends on the order of the steps before
   * it.
   */
  override fun intercept(chain: Interceptor.Chain): Response {
    val realChain = chain as ma.g_2
    val exchangeStream = realChain.f()
    val request = realChain.e()
    val requestBody = request.a()
    // Taken before the headers are written; it is stamped on the response as its send time.
    val sentRequestMillis = System.currentTimeMillis()

    exchangeStream.r(request)

    var invokeStartEvent = true
    var responseBuilder: Response.Builder? = null // 响应构造者
    // 1.方法允许请求体，且有请求体
    if (ma.f_2.b(request.h()) && requestBody != null) {
      // 请求头Expect为“100-continue”
      if ("100-continue".equals(request.d("Expect"), ignoreCase = true)) {
        // 在写出请求体之前先读取响应头
        exchangeStream.g()
        exchangeStream.o()
        // A builder here means a response arrived before the body was sent, so the body is never
        // written.
        responseBuilder = exchangeStream.m(true)
        invokeStartEvent = false // 已开始读取响应头
      }

      if (responseBuilder == null) {
        if (requestBody!!.d()) {
          // 写出请求体
          exchangeStream.g()
          requestBody.f(o_2.c(exchangeStream.d(request, true)))
        } else {
          // 写出请求体
          val bufferedRequestBody = o_2.c(exchangeStream.d(request, false))
          requestBody.f(bufferedRequestBody)
          // 关闭流，释放资源
          bufferedRequestBody.close()
        }
      } else {
        exchangeStream.k()
        if (!exchangeStream.c()!!.t()) {
          exchangeStream.j()
        }
      }
    } else {
      exchangeStream.k()
    }
    if (requestBody == null || !requestBody.d())
      exchangeStream.f()

    // 2.读取响应
    if (invokeStartEvent) {
      exchangeStream.o()
    }
    if (responseBuilder == null) {
      // 读取响应行
      responseBuilder = exchangeStream.m(false)
    }
    var response = responseBuilder!!
        .r(request)
        .i(exchangeStream.c()!!.q())
        .s(sentRequestMillis)
        .q(System.currentTimeMillis())
        .c()
    // 响应行的状态码
    var code = response.p()
    // An unrequested 100 is skipped once by reading headers again; a second 100 is returned as is.
    if (code == 100) {
      // server sent a 100-continue even though we did not request one.
      // try again to read the actual response
      // 读取响应行相应数据,构造Response
      responseBuilder = exchangeStream.m(false)
      response = responseBuilder!!
          .r(request)
          .i(exchangeStream.c()!!.q())
          .s(sentRequestMillis)
          .q(System.currentTimeMillis())
          .c()
      code = response.p()
    }
    exchangeStream.n(response)

    // Only a WebSocket call with code 101 skips opening a body from the exchange.
    if (forWebSocket && code == 101) {//  code == HttpURLConnection.HTTP_SWITCHING_PROTOCOL（101）
      /** HTTP 101 Switching Protocols 允许宿主切换到其他协议列如WebSocket连接。 */
      response = response.W()
          .b(la.b_2.c)
          .c()
    } else {
      response = response!!.W()
          .b(exchangeStream.l(response))
          .c()
    }
    // The close header is checked on both the request and the response.
    if ("close".equals(response.h0().d("Connection"), ignoreCase = true)
        || "close".equals(response.H("Connection"), ignoreCase = true)) {
      exchangeStream.j()
    }
    // 204 and 205 must carry no body. An unknown length of -1 passes, but a 204 with
    // Content-Length 12 throws.
    if ((code == 204 || code == 205) && (response.a()?.contentLength() ?: -1L) > 0L) {
      throw ProtocolException(
          "HTTP $code had non-zero Content-Length: ${response.a()?.contentLength()}")
    }
    return response
  }
}
