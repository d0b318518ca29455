/*
 * Holds the method, URL and optional body. The short constructor picks GET when there is no body
 * and POST when there is one.
 */
package ru.ok.tracer.base.http

class HttpRequest(
    val method: String,
    val url: String,
    val body: HttpRequestBody?,
) {
    constructor(url: String, body: HttpRequestBody?) :
            this(if (body == null) "GET" else "POST", url, body)
}
