/*
 * Robolectric checks that the app's database accepts and reads back a trade, and that a settings
 * change made through the repository is written to the database. A second TradingRepository built
 * on the same dao then loads that change.
 */
package com.example.bithumbtrader

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app get() = ApplicationProvider.getApplicationContext<TraderApp>()

    @Test
    fun databaseOpensThroughTheSchemaAndKeepsATrade() = runBlocking {
        val dao = app.database.dao()
        // No mode is passed for this trade, so the assertion below relies on it being listed under
        // "PAPER".
        dao.upsertTrade(TradeEntity(id = "t1", time = 1L, market = "KRW-BTC", side = "BUY", amount = 10_000.0,
            quantity = 0.001, avgPrice = 10_000_000.0, fee = 25.0, realizedPnl = 0.0, pnlRate = 0.0, reason = "test"))
        assertEquals(listOf("t1"), dao.tradesByMode("PAPER").map { it.id })
    }

    @Test
    fun savedSettingIsThereForANewRepository() = runBlocking {
        app.repository.updateSettings(app.repository.settings.copy(scoreThreshold = 81.0))
        // The repository's state holds the new value as soon as updateSettings returns.
        assertEquals(81.0, app.repository.state.value.settings.scoreThreshold, 0.0)
        // The settings row is written asynchronously, so this polls every 20 ms, for up to 5 s,
        // until the table is non-empty. Without the wait, the repository built next could read
        // before the write lands.
        withTimeout(5_000) { while (app.database.dao().settings().isEmpty()) delay(20) }
        // A new TradingRepository reads its settings from the dao, so this checks the stored value
        // rather than the first repository's memory.
        assertEquals(81.0, TradingRepository(app, app.database.dao()).settings.scoreThreshold, 0.0)
    }
}
