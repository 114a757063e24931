// Stand-in for the news sites' RSS 2.0 feeds that RssNewsDataProvider reads: it answers the paths
// of RssNewsDataProvider.DEFAULT_FEEDS (point the app at it with Endpoints.override = baseUrl).
// Every feed path serves the items of its own list, each dated when it was added; while `down`,
// every feed answers 503. Other paths answer 404.
package com.example.bithumbtrader.stubs

import com.example.bithumbtrader.RssNewsDataProvider
import java.net.URI
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class NewsFeedStandIn : AutoCloseable {
    private class Item(val id: Int, val title: String, val description: String, val publishedAt: Long)

    private val items = CopyOnWriteArrayList<Item>()
    private val paths = RssNewsDataProvider.DEFAULT_FEEDS.map { URI(it.first).path }.toSet()

    @Volatile
    var down = false

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        start()
    }

    val baseUrl: String get() = server.url("/").toString().trimEnd('/')

    fun add(title: String, description: String = "") {
        items += Item(items.size + 1, title, description, System.currentTimeMillis())
    }

    fun answer(request: RecordedRequest): MockResponse = when {
        request.path?.substringBefore('?') !in paths -> MockResponse().setResponseCode(404)
        down -> MockResponse().setResponseCode(503)
        else -> MockResponse().setHeader("Content-Type", "application/rss+xml; charset=utf-8").setBody(feed())
    }

    // The app's parser unescapes only &amp; and &quot;.
    private fun String.xml() = replace("&", "&amp;").replace("\"", "&quot;")

    private fun feed(): String = buildString {
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>News</title>\n")
        items.forEach {
            val date = DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(it.publishedAt).atZone(ZoneOffset.UTC))
            append("<item><title>${it.title.xml()}</title><link>$baseUrl/news/${it.id}</link>")
            append("<description>${it.description.xml()}</description><pubDate>$date</pubDate></item>\n")
        }
        append("</channel></rss>\n")
    }

    override fun close() = server.shutdown()
}
