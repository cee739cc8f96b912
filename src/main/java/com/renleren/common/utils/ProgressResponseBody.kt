/*
 * Wraps an OkHttp response body so that every read from its source reports to a ProgressListener
 * the bytes read so far, the length and whether the stream has ended.
 */
package com.renleren.common.utils

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import okio.Source

internal class ProgressResponseBody(private val responseBody: ResponseBody, val contentLength: Long, val progressListener: ProgressListener) : ResponseBody() {

	override fun contentType(): MediaType? = responseBody.contentType()

	override fun contentLength(): Long {
		val l = responseBody.contentLength()
		// A reported length of -1 or 0 falls back to the length given to the constructor.
		return if (l > 0) l else contentLength
	}

	private val bufferedSource: BufferedSource by lazy { source(responseBody.source()).buffer() }

	override fun source(): BufferedSource = bufferedSource

	private fun source(source: Source): Source {
		return object : ForwardingSource(source) {
			var totalBytesRead: Long = 0L

			val contentLength: Long = contentLength()

			override fun read(sink: Buffer, byteCount: Long): Long {
				val bytesRead = super.read(sink, byteCount)

				// A result of -1 marks the end of the stream and adds nothing; the listener then
				// gets true as its third argument.
				totalBytesRead += if (bytesRead != -1L) bytesRead else 0

				progressListener.update(totalBytesRead, contentLength, bytesRead == -1L)

				return bytesRead
			}
		}
	}
}
