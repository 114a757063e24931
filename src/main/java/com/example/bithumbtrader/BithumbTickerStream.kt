/*
 * Contract for a live ticker feed that exposes connection status, recent tickers filtered by age,
 * short per-market trade histories, and subscription control.
 */
package com.example.bithumbtrader

import kotlinx.coroutines.flow.StateFlow

interface BithumbTickerStream {
    val status: StateFlow<ConnectionStatus>
    val lastMessageAt: Long

    fun subscribe(markets: Collection<String>)
    fun latest(markets: Collection<String>, maxAgeMillis: Long): Map<String, TickerModel>
    fun recentMicroSamples(markets: Collection<String>, maxAgeMillis: Long = 300_000L): Map<String, List<MicroMarketSample>>
    fun stop()
}
