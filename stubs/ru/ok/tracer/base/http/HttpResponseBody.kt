// Response body type of the OK Tracer SDK's HTTP layer (ru.ok.tracer, not served by any registry,
// bundled here as source); HttpByteArrayBody and HttpResponse use only these members.
package ru.ok.tracer.base.http

interface HttpResponseBody {
    val bytes: ByteArray
    fun close()
}
