/*
 * Carries the status, the message and an optional body, and closing the response closes the body
 * if there is one.
 */
package ru.ok.tracer.base.http

import java.io.Closeable

class HttpResponse(
    val statusCode: Int,
    val message: String,
    val body: HttpResponseBody?,
) : Closeable {
    override fun close() {
        body?.close()
    }
}
