// Stand-in for the collecting server: a small HTTP server on 127.0.0.1 (HTTPS when given an SSL
// context) that accepts beacons and screenshots, keeps every request it receives for the caller to
// read and answers with the status the caller sets.
package collector

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.net.ssl.SSLContext

/**
 * Listens on the given port, or on a free one when it is 0. Beacons arrive at `/beacon`,
 * screenshots at `/screenshot`; both are answered with HTTP [httpCode] and, when that is 200,
 * the body `{"status":"<status>"}`. With an [sslContext] it serves HTTPS with that context's key.
 */
class CollectingServer(port: Int = 0, private val sslContext: SSLContext? = null) {
    enum class Status { OK, ERROR, STOP }

    /**
     * One received request: its path, its query parameters and its body.
     */
    class Request(val path: String, val query: Map<String, String>, val body: ByteArray) {
        val text: String
            get() = String(body, Charsets.UTF_8)

        override fun toString() = "$path $query (${body.size} bytes)"
    }

    @Volatile
    var status: Status = Status.OK

    @Volatile
    var httpCode: Int = 200

    /**
     * Called with each request once it is kept and before it is answered, so the caller may
     * change [status] or [httpCode] for this answer.
     */
    @Volatile
    var onRequest: ((Request) -> Unit)? = null

    private val received = mutableListOf<Request>()
    private val server: HttpServer = InetSocketAddress("127.0.0.1", port).let { address ->
        if (sslContext == null) {
            HttpServer.create(address, 0)
        } else {
            HttpsServer.create(address, 0).apply { httpsConfigurator = HttpsConfigurator(sslContext) }
        }
    }

    /**
     * Everything received so far, in order.
     */
    val requests: List<Request>
        get() = synchronized(received) { received.toList() }

    val url: String
        get() = "${if (sslContext == null) "http" else "https"}://127.0.0.1:${server.address.port}"

    init {
        listOf(BEACON, SCREENSHOT).forEach { path -> server.createContext(path, ::receive) }
    }

    fun start(): CollectingServer = apply { server.start() }

    fun stop() {
        server.stop(0)
    }

    private fun receive(exchange: HttpExchange) {
        try {
            val request = Request(exchange.requestURI.path, parse(exchange.requestURI.rawQuery), exchange.requestBody.readBytes())
            synchronized(received) { received += request }
            onRequest?.invoke(request)
            val code = httpCode
            if (code == 200) {
                val answer = """{"status":"${status.name}"}""".toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(code, answer.size.toLong())
                exchange.responseBody.write(answer)
            } else {
                exchange.sendResponseHeaders(code, -1)
            }
        } finally {
            exchange.close()
        }
    }

    private fun parse(query: String?): Map<String, String> =
        query.orEmpty().split('&').filter { it.isNotEmpty() }.associate { parameter ->
            val (name, value) = (parameter.split('=', limit = 2) + "").take(2).map { URLDecoder.decode(it, "UTF-8") }
            name to value
        }

    companion object {
        const val BEACON = "/beacon"
        const val SCREENSHOT = "/screenshot"
    }
}
