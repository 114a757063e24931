/*
 * Fetches each configured RSS feed in turn with a blocking OkHttp call, parses it with
 * NewsRssParser and keeps items published at or after the cutoff. Failures are tallied per feed
 * and turned into lastStatus after the loop.
 */
package com.example.bithumbtrader

import java.time.Duration
import java.util.concurrent.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request

class RssNewsDataProvider(
    private val feeds: List<Pair<String, NewsSourceTier>> = DEFAULT_FEEDS,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(Duration.ofSeconds(6))
        .readTimeout(Duration.ofSeconds(8))
        .build()
) : NewsDataProvider {
    /** How the last fetch went: OFFLINE when every feed failed, DEGRADED when some did. */
    var lastStatus: NewsEngineStatus = NewsEngineStatus.OFFLINE
        private set

    override suspend fun fetch(since: Long): List<NewsRawItem> {
        val out = mutableListOf<NewsRawItem>()
        var failed = 0
        feeds.forEach { (url, tier) ->
            try {
                val req = Request.Builder().url(Endpoints.resolve(url)).get().build()
                client.newCall(req).execute().use { res ->
                    if (!res.isSuccessful) { failed++; return@use }
                    val xml = res.body?.string().orEmpty()
                    out += NewsRssParser.parse(xml, url, tier).filter { it.publishedAt >= since }
                }
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation stops the fetch instead of being counted
                // as a feed failure.
                throw e
            } catch (_: Exception) {
                failed++
                return@forEach
            }
        }
        // The 0 branch is checked first, so an empty feed list gives ONLINE. With two feeds, one
        // failure gives DEGRADED.
        lastStatus = when (failed) {
            0 -> NewsEngineStatus.ONLINE
            feeds.size -> NewsEngineStatus.OFFLINE
            else -> NewsEngineStatus.DEGRADED
        }
        return out
    }

    companion object {
        val DEFAULT_FEEDS = listOf(
            "https://www.coindesk.com/arc/outboundfeeds/rss/" to NewsSourceTier.TIER_B,
            "https://www.theblock.co/rss.xml" to NewsSourceTier.TIER_B
        )
    }
}
