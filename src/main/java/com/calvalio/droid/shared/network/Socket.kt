/*
 * Keeps one process-wide OkHttp WebSocket and reports its lifecycle and incoming text to native
 * code through the external functions. open() replaces any current socket, and close() moves it
 * into closingSocket so that only its final Closed event is still reported. Each listener callback
 * compares the socket that raised it with currentSocket or closingSocket and drops events from
 * sockets that have been replaced. States reach native code as SocketState ordinals. A failure is
 * recorded to Crashlytics, clears the socket and is reported as Closed followed by
 * connectionFailed().
 */
package com.calvalio.droid.shared.network

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class Socket : WebSocketListener()
{
	/**
	 * Native code receives the ordinals (Closed 0, Closing 1, Connecting 2, Open 3), so reordering
	 * these constants changes the numbers it sees.
	 */
	enum class SocketState { Closed, Closing, Connecting, Open }

	companion object
	{
		@JvmStatic
		fun open(url: String)
		{
			val request: Request = Request.Builder()
				.url(url)
				.build()
			val ws = Socket()
			synchronized(this)
			{
				// 1000 is the normal closure status code
				currentSocket?.close(1000, "")
				// The socket replaced here is never kept in closingSocket, so none of its later
				// callbacks are reported.
				closingSocket = null
				// onOpen locks the companion too, so it cannot check currentSocket before this
				// assignment finishes.
				currentSocket = client.newWebSocket(request, ws)
				setStateChanged(SocketState.Connecting.ordinal)
			}
		}

		@JvmStatic
		fun close()
		{
			synchronized(this)
			{
				currentSocket?.close(1000, "")
				closingSocket = currentSocket
				// Cleared before the close callbacks arrive; only the closed callback of this
				// socket is still reported.
				currentSocket = null
				setStateChanged(SocketState.Closing.ordinal)
			}
		}

		@JvmStatic
		fun sendMessage(message: String)
		{
			currentSocket?.send(message)
		}

		// Built once in init and shared by every socket: it retries failed connections and uses a
		// 10-second connect timeout.
		var client: OkHttpClient
			private set
		@Volatile
		private var currentSocket: WebSocket? = null
		private var closingSocket: WebSocket? = null

		@JvmStatic
		private external fun setStateChanged(state: Int)

		@JvmStatic
		private external fun receiveMessage(message: String)

		@JvmStatic
		private external fun connectionFailed()

		init
		{
			val builder = OkHttpClient().newBuilder()
			builder.retryOnConnectionFailure(true)
			builder.connectTimeout(10L, TimeUnit.SECONDS)
			client = builder.build()
		}
	}

	override fun onOpen(webSocket: WebSocket, response: Response)
	{
		synchronized(Companion)
		{
			if (webSocket !== currentSocket) return
			setStateChanged(SocketState.Open.ordinal)
		}
	}

	override fun onMessage(webSocket: WebSocket, text: String)
	{
		if (webSocket !== currentSocket) return
		receiveMessage(text)
	}

	override fun onClosing(webSocket: WebSocket, code: Int, reason: String)
	{
		// Ignore callbacks from a socket that has since been replaced
		if (webSocket !== currentSocket) return
		setStateChanged(SocketState.Closing.ordinal)
	}

	override fun onClosed(webSocket: WebSocket, code: Int, reason: String)
	{
		synchronized(Companion)
		{
			if (webSocket === closingSocket)
			{
				closingSocket = null
			}
			else
			{
				if (webSocket !== currentSocket) return
				currentSocket = null
			}
			setStateChanged(SocketState.Closed.ordinal)
		}
	}

	override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?)
	{
		synchronized(Companion)
		{
			if (webSocket !== currentSocket) return
			val crashlytics = FirebaseCrashlytics.getInstance()
			crashlytics.recordException(t)
			currentSocket?.cancel()
			currentSocket = null
			setStateChanged(SocketState.Closed.ordinal)
			connectionFailed()
		}
	}
}
