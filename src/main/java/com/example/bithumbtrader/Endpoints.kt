package com.example.bithumbtrader

/**
 * The one setting that points the app's outside addresses (exchange REST and WebSocket, Bybit,
 * news feeds, OTA host) at another host, such as the stand-ins of stubs/ on this machine: the
 * system property `bithumbtrader.endpoint`, e.g. `http://127.0.0.1:8080`. Unset, every default
 * address stays as it is. The path of each address is kept, so one server can answer them all.
 */
object Endpoints {
    @Volatile
    var override: String? = System.getProperty("bithumbtrader.endpoint")

    fun resolve(url: String): String {
        val base = override?.trimEnd('/') ?: return url
        val rest = url.substringAfter("://")
        val path = if (rest.contains('/')) rest.substring(rest.indexOf('/')) else ""
        return if (url.startsWith("ws")) base.replaceFirst("http", "ws") + path else base + path
    }
}
