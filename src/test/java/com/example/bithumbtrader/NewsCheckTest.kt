/*
 * Tests TradingRepository.checkNews against a NewsFeedStandIn whose baseUrl becomes
 * Endpoints.override for each test. Each test adds headlines to the feeds, runs checkNews, and
 * reads either the stored events from the dao or the newsResearch state. The cases are a hack
 * headline blocking entries, all feeds down versus one failing, coin mapping in a headline with
 * "%", and near-duplicate titles.
 */
package com.example.bithumbtrader

import androidx.test.core.app.ApplicationProvider
import com.example.bithumbtrader.stubs.NewsFeedStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsCheckTest {
    private val app get() = ApplicationProvider.getApplicationContext<TraderApp>()
    private val feeds = NewsFeedStandIn()

    @Before
    fun pointAtStandIn() { Endpoints.override = feeds.baseUrl }

    @After
    fun close() { Endpoints.override = null; feeds.close() }

    @Test
    fun criticalHeadlineFromATrustedFeedBlocksNewEntries() = runBlocking {
        val repo = app.repository
        // Every default feed is marked TIER_A for this test, so the headline comes from a trusted
        // source.
        repo.newsProvider = RssNewsDataProvider(RssNewsDataProvider.DEFAULT_FEEDS.map { it.first to NewsSourceTier.TIER_A })
        feeds.add("Exchange hot wallet hacked, XRP drained", "The exchange confirms an exploit of its hot wallet")
        repo.checkNews()
        val event = repo.dao.latestNewsEvents().single { it.title == "Exchange hot wallet hacked, XRP drained" }
        // The hack headline must be typed HACK, and "XRP" in it must map to KRW-XRP.
        assertEquals("HACK" to "KRW-XRP", event.eventType to event.symbols)
        val news = repo.state.value.newsResearch
        assertEquals(NewsEngineStatus.ONLINE, news.engineStatus)
        assertEquals(NewsRiskLevel.CRITICAL, news.risk.level)
        assertTrue(news.risk.newEntryBlocked)
    }

    @Test
    fun feedsDownShowOfflineAndOneFeedDownDegraded() = runBlocking {
        val repo = app.repository
        // With every feed down the engine reports OFFLINE.
        feeds.down = true
        repo.checkNews()
        assertEquals(NewsEngineStatus.OFFLINE, repo.state.value.newsResearch.engineStatus)
        feeds.down = false
        // One extra feed that does not answer, next to working defaults, makes the status DEGRADED
        // rather than OFFLINE.
        repo.newsProvider = RssNewsDataProvider(RssNewsDataProvider.DEFAULT_FEEDS + ("https://feeds.example/missing.xml" to NewsSourceTier.TIER_C))
        repo.checkNews()
        assertEquals(NewsEngineStatus.DEGRADED, repo.state.value.newsResearch.engineStatus)
    }

    @Test
    fun aHeadlineWithAPercentSignIsReadAndOnlyItsWholeWordCoinIsMapped() = runBlocking {
        feeds.add("Bitcoin consolidates 5% below its high")
        app.repository.checkNews()
        // symbols must be exactly "KRW-BTC", so the "%" does not break parsing and no other coin
        // is picked out of the words.
        assertEquals("KRW-BTC", app.repository.dao.latestNewsEvents().single { it.title == "Bitcoin consolidates 5% below its high" }.symbols)
    }

    @Test
    fun theSameItemIsStoredOnceAndANearCopyMarkedDuplicate() = runBlocking {
        val repo = app.repository
        feeds.add("Solana network upgrade goes live next week for validators")
        repo.checkNews()
        // The second title adds one word. It is stored as its own row marked DUPLICATE, and
        // sorting by title length puts the original first.
        feeds.add("Solana network upgrade goes live next week for all validators")
        repo.checkNews()
        val stored = repo.dao.latestNewsEvents().filter { it.title.startsWith("Solana network upgrade") }
        assertEquals(listOf("NEW", "DUPLICATE"), stored.sortedBy { it.title.length }.map { it.status })
    }
}
