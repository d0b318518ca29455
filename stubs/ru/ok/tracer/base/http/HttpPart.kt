// Stand-in for the multipart part and the byte helpers of the OK Tracer SDK's HTTP layer
// (ru.ok.tracer, not served by any registry), as HttpMultipartBody and its builder use them:
// a part writes its form-data headers, a blank line, its body and a closing CRLF.
package ru.ok.tracer.base.http

import java.io.OutputStream

internal val DASHDASH = byteArrayOf('-'.code.toByte(), '-'.code.toByte())
internal val CRLF = byteArrayOf('\r'.code.toByte(), '\n'.code.toByte())

internal fun getUtf8Length(text: String): Long = text.toByteArray(Charsets.UTF_8).size.toLong()

internal fun OutputStream.writeUtf8(text: String) {
    write(text.toByteArray(Charsets.UTF_8))
}

class HttpPart(
    val name: String,
    val fileName: String? = null,
    val contentType: String? = null,
    val body: HttpRequestBody,
) {
    private val headers: String = buildString {
        append("Content-Disposition: form-data; name=\"").append(name).append('"')
        if (fileName != null) append("; filename=\"").append(fileName).append('"')
        append("\r\n")
        if (contentType != null) append("Content-Type: ").append(contentType).append("\r\n")
        append("\r\n")
    }

    val length: Long
        get() = getUtf8Length(headers) + body.contentLength + CRLF.size

    fun writeTo(stream: OutputStream) {
        stream.writeUtf8(headers)
        body.writeTo(stream)
        stream.write(CRLF)
    }
}
