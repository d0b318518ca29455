/*
 * Collects named parts in order and turns them into a multipart body with a random boundary. The
 * companion lets callers fill a builder inside a lambda and get the built body back.
 */
package ru.ok.tracer.base.http

import kotlin.random.Random

class HttpMultipartBodyBuilder {

    private val parts = mutableListOf<HttpPart>()

    fun add(name: String, fileName: String? = null, body: HttpRequestBody): HttpMultipartBodyBuilder {
        parts.add(HttpPart(name, fileName, body.contentType, body))
        return this
    }

    fun addString(name: String, content: String): HttpMultipartBodyBuilder {
        parts.add(
            HttpPart(
                name,
                body = HttpRequestBody.fromString("text/plain", content)
            )
        )
        return this
    }

    fun build(): HttpRequestBody {
        // Twelve dashes come first, then the random long as 16 hex digits. For example, 255 gives
        // ------------00000000000000ff.
        val boundary = String.format("------------%016x", Random.nextLong())
        // The list is copied, so later add calls do not change a body that was already built.
        return HttpMultipartBody(boundary, parts.toList())
    }

    companion object {
        fun build(block: HttpMultipartBodyBuilder.() -> Unit): HttpRequestBody {
            return HttpMultipartBodyBuilder().apply(block).build()
        }
    }
}
