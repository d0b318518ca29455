/*
 * Writes a list of parts as multipart/form-data. Each part follows a line made of dashes, the
 * boundary and a line break, and the body ends with dashes, the boundary and dashes again.
 */
package ru.ok.tracer.base.http

import java.io.OutputStream

class HttpMultipartBody(private val boundary: String, private val parts: List<HttpPart>)  :
    HttpRequestBody {

    override val contentType: String = "multipart/form-data; boundary=$boundary"
    /**
     * If any part's body reports a negative length, the total is -1. Otherwise it adds one
     * delimiter line and the part length for each part, plus one more delimiter for the closing
     * line.
     */
    override val contentLength: Long = if (parts.any { it.body.contentLength < 0L }) {
        -1
    } else {
        (DASHDASH.size + getUtf8Length(boundary) + CRLF.size +
                parts.sumOf { DASHDASH.size + getUtf8Length(boundary) + CRLF.size + it.length })
    }

    override fun writeTo(stream: OutputStream) {
        for (part in parts) {
            stream.write(DASHDASH)
            stream.writeUtf8(boundary)
            stream.write(CRLF)
            part.writeTo(stream)
        }
        stream.write(DASHDASH)
        stream.writeUtf8(boundary)
        stream.write(DASHDASH)
    }
}
