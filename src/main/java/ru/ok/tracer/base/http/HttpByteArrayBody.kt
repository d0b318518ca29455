/*
 * Wraps a byte array held in memory as both a request body and a response body, so the length is
 * the array size and writing sends all of it.
 */
package ru.ok.tracer.base.http

import java.io.OutputStream

internal class HttpByteArrayBody(
    override val contentType: String,
    override val bytes: ByteArray
) : HttpRequestBody, HttpResponseBody {

    /**
     * There is nothing to release because the bytes live in memory.
     */
    override fun close() {
        // not need
    }

    override val contentLength: Long
        get() = bytes.size.toLong()

    override fun writeTo(stream: OutputStream) {
        stream.write(bytes)
    }
}
