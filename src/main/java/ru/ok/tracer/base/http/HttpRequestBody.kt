/*
 * Defines a body that reports its type and length and writes itself to a stream. The factories
 * wrap bytes or encoded text in a body held in memory.
 */
package ru.ok.tracer.base.http

import java.io.OutputStream
import java.nio.charset.Charset

interface HttpRequestBody {
    val contentType: String
    val contentLength: Long
    fun writeTo(stream: OutputStream)

    companion object {
        fun fromBytes(contentType: String, content: ByteArray): HttpRequestBody {
            return HttpByteArrayBody(contentType, content)
        }

        fun fromString(
            contentType: String,
            content: String,
            charset: Charset = Charsets.UTF_8,
        ): HttpRequestBody {
            // Length counts encoded bytes, so "é" is 2 bytes in UTF-8 but 1 byte in ISO-8859-1.
            val bytes = content.toByteArray(charset)
            return HttpByteArrayBody(contentType, bytes)
        }
    }
}
