/*
 * Final step of an OkHttp interceptor chain, and the suppression lets it call OkHttp internals. It
 * writes the request headers and body through the chain's exchange, then reads the response
 * headers and attaches a body. With Expect: 100-continue it reads headers before sending the body,
 * and skips the body if the server answers early. A stray 100 status is discarded by reading
 * again, a WebSocket 101 gets an empty body, and Connection: close on either side stops reuse of
 * the connection.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package network.okhttp

import java.net.ProtocolException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.EMPTY_RESPONSE
import okhttp3.internal.http.HttpMethod
import okhttp3.internal.http.RealInterceptorChain
import okio.buffer

/** 该拦截器向远程服务器写出请求并读取响应。 */
class CallServerInterceptor(forWebSocket: Boolean) : Interceptor {

  private val forWebSocket = forWebSocket

  override fun intercept(chain: Interceptor.Chain): Response {
    val realChain = chain as RealInterceptorChain
    val exchangeStream = realChain.exchange!!
    val request = realChain.request
    val requestBody = request.body
    // Taken before anything is written and stored as the response's send time.
    val sentRequestMillis = System.currentTimeMillis()

    exchangeStream.writeRequestHeaders(request)

    var invokeStartEvent = true
    var responseBuilder: Response.Builder? = null // 响应构造者
    // 1.方法允许请求体，且有请求体
    if (HttpMethod.permitsRequestBody(request.method) && requestBody != null) {
      // 请求头Expect为“100-continue”
      if ("100-continue".equals(request.header("Expect"), ignoreCase = true)) {
        // 在写出请求体之前先读取响应头
        exchangeStream.flushRequest()
        exchangeStream.responseHeadersStart()
        responseBuilder = exchangeStream.readResponseHeaders(true)
        invokeStartEvent = false // 已开始读取响应头
      }

      // Null here means either there was no Expect header or the server answered 100, so the body
      // is sent.
      if (responseBuilder == null) {
        // A duplex body is flushed with the headers and left open, so writing can continue while
        // the response is read.
        if (requestBody!!.isDuplex()) {
          // 写出请求体
          exchangeStream.flushRequest()
          requestBody.writeTo(exchangeStream.createRequestBody(request, true).buffer())
        } else {
          // 写出请求体
          val bufferedRequestBody = exchangeStream.createRequestBody(request, false).buffer()
          requestBody.writeTo(bufferedRequestBody)
          // 关闭流，释放资源
          bufferedRequestBody.close()
        }
      } else {
        // The server answered before the body was sent, so the body is never written. A
        // non-multiplexed connection is left mid-request and must take no further exchanges.
        exchangeStream.noRequestBody()
        if (!exchangeStream.connection.isMultiplexed) {
          exchangeStream.noNewExchangesOnConnection()
        }
      }
    } else {
      exchangeStream.noRequestBody()
    }
    // Duplex bodies keep the request side open, so finishRequest is skipped for them.
    if (requestBody == null || !requestBody.isDuplex())
      exchangeStream.finishRequest()

    // 2.读取响应
    if (invokeStartEvent) {
      // Skipped when the 100-continue path already started the response headers, so the event
      // fires once.
      exchangeStream.responseHeadersStart()
    }
    if (responseBuilder == null) {
      // 读取响应行
      responseBuilder = exchangeStream.readResponseHeaders(false)
    }
    var response = responseBuilder!!
        .request(request)
        .handshake(exchangeStream.connection.handshake())
        .sentRequestAtMillis(sentRequestMillis)
        .receivedResponseAtMillis(System.currentTimeMillis())
        .build()
    // 响应行的状态码
    var code = response.code
    if (code == 100) {
      // server sent a 100-continue even though we did not request one.
      // try again to read the actual response
      // 读取响应行相应数据,构造Response
      responseBuilder = exchangeStream.readResponseHeaders(false)
      response = responseBuilder!!
          .request(request)
          .handshake(exchangeStream.connection.handshake())
          .sentRequestAtMillis(sentRequestMillis)
          .receivedResponseAtMillis(System.currentTimeMillis())
          .build()
      code = response.code
    }
    exchangeStream.responseHeadersEnd(response)

    // Only a WebSocket call receiving 101 gets an empty body, which leaves the stream to the
    // upgraded protocol. A 101 on a plain call still opens a normal body.
    if (forWebSocket && code == 101) {//  code == HttpURLConnection.HTTP_SWITCHING_PROTOCOL（101）
      /** HTTP 101 Switching Protocols 允许宿主切换到其他协议列如WebSocket连接。 */
      response = response.newBuilder()
          .body(EMPTY_RESPONSE)
          .build()
    } else {
      response = response!!.newBuilder()
          .body(exchangeStream.openResponseBody(response))
          .build()
    }
    if ("close".equals(response.request.header("Connection"), ignoreCase = true)
        || "close".equals(response.header("Connection"), ignoreCase = true)) {
      exchangeStream.noNewExchangesOnConnection()
    }
    // For example, a 204 with Content-Length 10 throws, while an unknown length reads as -1 and
    // passes.
    if ((code == 204 || code == 205) && (response.body?.contentLength() ?: -1L) > 0L) {
      throw ProtocolException(
          "HTTP $code had non-zero Content-Length: ${response.body?.contentLength()}")
    }
    return response
  }
}
