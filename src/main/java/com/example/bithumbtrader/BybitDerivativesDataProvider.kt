/*
 * Builds a derivatives snapshot for one market by mapping it to a Bybit symbol, then calling
 * ticker, open-interest, funding and account-ratio endpoints in sequence, each behind the shared
 * rate limiter. The instrument list is loaded lazily and kept once a non-empty load succeeds. Full
 * snapshots are cached per market for cacheTtlMs. Each ticker open-interest value is also appended
 * to a bounded per-market history. Errors during fetching become a placeholder snapshot whose
 * provider status records the cause, and cancellation is rethrown. An optional liquidation stream
 * supplies recent events that drive liquidation intensity and state.
 */
package com.example.bithumbtrader

import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlin.collections.ArrayDeque

class BybitDerivativesDataProvider(
    private val api: BybitPublicMarketApi,
    private val limiter: CentralApiRateLimiter = CentralApiRateLimiter(150L),
    private val cacheTtlMs: Long = 30_000L,
    private val liquidationStream: BybitLiquidationStream? = null
) {
    /**
     * Stays null until a load yields at least one symbol; after that it is returned as is and
     * never reloaded.
     */
    @Volatile
    private var instruments: Set<String>? = null
    /**
     * Set on every failed or empty load and never cleared.
     */
    @Volatile
    private var instrumentLoadFailed = false
    /**
     * Keyed by the caller's market string; entries are overwritten on refresh and never evicted.
     */
    private val cache = ConcurrentHashMap<String, Cached>()
    /**
     * Each deque is mutated and copied only while synchronized on the deque itself, so concurrent
     * snapshot and recentHistory calls see whole samples.
     */
    private val history = ConcurrentHashMap<String, ArrayDeque<DerivativeHistorySample>>()

    suspend fun snapshot(market: String): DerivativesDataSnapshot {
        val mapping = DerivativeSymbolMapper.map(market)
        if (mapping.status == DerivativeSupportStatus.UNSUPPORTED) {
            return unavailable(mapping, DerivativesProviderStatus.CONNECTED)
        }
        // An entry counts while its age is at most the TTL: stored at 10_000 and read at 40_000
        // with a 30_000 TTL is still a hit.
        cache[market]?.takeIf { System.currentTimeMillis() - it.storedAt <= cacheTtlMs }?.let { return it.snapshot }
        // Placeholder results are never cached, so a failed market is retried on the next call.
        val supported = ensureInstruments()
            ?: return unavailable(mapping, if (instrumentLoadFailed) DerivativesProviderStatus.UNAVAILABLE else DerivativesProviderStatus.DEGRADED)
        if (!supported.contains(mapping.bybitSymbol)) {
            // A symbol the mapper accepts but Bybit does not list is reported as UNSUPPORTED while
            // the provider stays CONNECTED.
            return unavailable(mapping.copy(status = DerivativeSupportStatus.UNSUPPORTED), DerivativesProviderStatus.CONNECTED)
        }
        // A null symbol cannot pass the contains check, because the set is built with mapNotNull.
        val symbol = mapping.bybitSymbol!!
        return try {
            limiter.acquire("bybit-ticker")
            val tickerResponse = api.ticker(symbol = symbol)
            // The ticker needs both HTTP success and retCode 0; a missing row returns
            // REST_FALLBACK from inside the try.
            val ticker = tickerResponse.body()?.takeIf { it.retCode == 0 && tickerResponse.isSuccessful }
                ?.result?.list.orEmpty().firstOrNull()
                ?: return unavailable(mapping, DerivativesProviderStatus.REST_FALLBACK)

            // The follow-up responses are not checked for success, so a failed call just yields
            // empty lists and null fields.
            limiter.acquire("bybit-open-interest")
            val oiResponse = api.openInterest(symbol = symbol)
            limiter.acquire("bybit-funding")
            val fundingResponse = api.funding(symbol = symbol)
            limiter.acquire("bybit-account-ratio")
            val ratioResponse = api.accountRatio(symbol = symbol)

            // Server time from the ticker body is used for history, freshness and the
            // open-interest windows; local time is the fallback.
            val nowRemote = tickerResponse.body()?.time ?: System.currentTimeMillis()
            // Rows with an unparsable timestamp or a negative or non-finite value are dropped.
            val oiRows = oiResponse.body()?.result?.list.orEmpty().mapNotNull {
                val ts = it.timestamp?.toLongOrNull() ?: return@mapNotNull null
                val value = it.openInterest?.toDoubleOrNull()?.takeIf { v -> v.isFinite() && v >= 0.0 } ?: return@mapNotNull null
                ts to value
            }.sortedBy { it.first }
            val currentOi = ticker.openInterest?.toDoubleOrNull()?.takeIf { it.isFinite() && it >= 0.0 }
            // A sample is stored only when the ticker's open interest parses; an unparsable last
            // price is stored as 0.0.
            val deque = history.computeIfAbsent(market) { ArrayDeque() }
            if (currentOi != null) {
                synchronized(deque) {
                    deque.addLast(DerivativeHistorySample(nowRemote, ticker.lastPrice?.toDoubleOrNull() ?: 0.0, currentOi))
                    // Keeps the newest 200 samples by dropping the oldest first.
                    while (deque.size > 200) deque.removeFirst()
                }
            }
            // Rows stay in API order; fundingChange subtracts the second-to-last from the last,
            // and fundingPercentile ranks the current rate against all of them.
            val fundingRows = fundingResponse.body()?.result?.list.orEmpty().mapNotNull { it.fundingRate?.toDoubleOrNull()?.takeIf(Double::isFinite) }
            val fundingRate = ticker.fundingRate?.toDoubleOrNull()?.takeIf { it.isFinite() }
            val ratio = ratioResponse.body()?.result?.list.orEmpty().firstOrNull()
            // Ratios outside 0..1 become null rather than being clamped.
            val buyRatio = ratio?.buyRatio?.toDoubleOrNull()?.takeIf { it.isFinite() && it in 0.0..1.0 }
            val sellRatio = ratio?.sellRatio?.toDoubleOrNull()?.takeIf { it.isFinite() && it in 0.0..1.0 }
            val markPrice = ticker.markPrice?.toDoubleOrNull()?.takeIf { it.isFinite() && it > 0.0 }
            val indexPrice = ticker.indexPrice?.toDoubleOrNull()?.takeIf { it.isFinite() && it > 0.0 }
            val lastPrice = ticker.lastPrice?.toDoubleOrNull()?.takeIf { it.isFinite() && it > 0.0 }
            val fundingState = fundingState(fundingRate)
            val liquidationEvents = liquidationStream?.recent(symbol).orEmpty()
            // Sizes that do not parse count as 0 and negatives are raised to 0; a zero total
            // becomes null.
            val longLiq = liquidationEvents
                .filter { it.side.equals("Buy", ignoreCase = true) }
                .sumOf { it.size?.toDoubleOrNull()?.coerceAtLeast(0.0) ?: 0.0 }
                .takeIf { it > 0.0 }
            val shortLiq = liquidationEvents
                .filter { it.side.equals("Sell", ignoreCase = true) }
                .sumOf { it.size?.toDoubleOrNull()?.coerceAtLeast(0.0) ?: 0.0 }
                .takeIf { it > 0.0 }
            val liquidationState = when {
                // Bybit's side is the liquidated position's: Buy is a long, Sell a short. One side
                // wins only at twice the other or more, so long 300 with short 100 gives
                // LONG_LIQUIDATION, while long 150 with short 100 falls through to NORMAL.
                longLiq != null && longLiq >= (shortLiq ?: 0.0) * 2.0 -> LiquidationState.LONG_LIQUIDATION
                shortLiq != null && shortLiq >= (longLiq ?: 0.0) * 2.0 -> LiquidationState.SHORT_LIQUIDATION
                (longLiq ?: 0.0) + (shortLiq ?: 0.0) > 0.0 -> LiquidationState.NORMAL
                // UNAVAILABLE appears only without a stream; a stream with no events gives NORMAL.
                liquidationStream == null -> LiquidationState.UNAVAILABLE
                else -> LiquidationState.NORMAL
            }
            // The 5m, 15m and 1h open-interest changes compare against the row closest to
            // nowRemote minus 300_000, 900_000 and 3_600_000 ms.
            val freshness = freshness(nowRemote)
            // ageMs is clamped at 0 when server time is ahead of the local clock. premium
            // with mark 101 and index 100 is 1.0. price24hPcnt is scaled by 100, so 0.0235 becomes
            // 2.35.
            val result = DerivativesDataSnapshot(
                market = market,
                symbol = symbol,
                supportStatus = DerivativeSupportStatus.SUPPORTED,
                providerStatus = DerivativesProviderStatus.CONNECTED,
                freshness = freshness,
                timestamp = nowRemote,
                ageMs = (System.currentTimeMillis() - nowRemote).coerceAtLeast(0L),
                markPrice = markPrice,
                indexPrice = indexPrice,
                lastPrice = lastPrice,
                openInterest = currentOi,
                oiChange5m = changeFromHistory(oiRows, currentOi, nowRemote - 300_000L),
                oiChange15m = changeFromHistory(oiRows, currentOi, nowRemote - 900_000L),
                oiChange1h = changeFromHistory(oiRows, currentOi, nowRemote - 3_600_000L),
                fundingRate = fundingRate,
                nextFundingTime = ticker.nextFundingTime?.toLongOrNull(),
                fundingChange = if (fundingRows.size >= 2) fundingRows.last() - fundingRows[fundingRows.lastIndex - 1] else null,
                fundingPercentile = fundingRate?.let { percentile(it, fundingRows) },
                fundingState = fundingState,
                longRatio = buyRatio,
                shortRatio = sellRatio,
                derivativesVolume = ticker.turnover24h?.toDoubleOrNull()?.takeIf { it.isFinite() && it >= 0.0 },
                priceChangePercent = ticker.price24hPcnt?.toDoubleOrNull()?.times(100.0)?.takeIf { it.isFinite() },
                basis = ticker.basis?.toDoubleOrNull()?.takeIf { it.isFinite() },
                premium = if (markPrice != null && indexPrice != null) (markPrice / indexPrice - 1.0) * 100.0 else null,
                longLiquidationIntensity = longLiq,
                shortLiquidationIntensity = shortLiq,
                liquidationState = liquidationState
            )
            // storedAt uses local time, matching the TTL check.
            cache[market] = Cached(result, System.currentTimeMillis())
            result
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not turned into a DEGRADED snapshot.
            throw e
        } catch (_: Exception) {
            unavailable(mapping, DerivativesProviderStatus.DEGRADED)
        }
    }

    /**
     * Returns a copy taken under the deque's lock, or an empty list for an unknown market.
     */
    fun recentHistory(market: String): List<DerivativeHistorySample> =
        history[market]?.let { synchronized(it) { it.toList() } }.orEmpty()

    /**
     * Only mapped symbols present in the instrument list are subscribed, without duplicates; if
     * instruments fail to load, an empty list is passed.
     */
    suspend fun subscribeLiquidations(markets: Collection<String>) {
        val supported = ensureInstruments().orEmpty()
        liquidationStream?.subscribe(markets.map { DerivativeSymbolMapper.map(it).bybitSymbol }.filterNotNull().filter { it in supported }.distinct())
    }

    fun stop() {
        liquidationStream?.stop()
    }

    /**
     * Accepts only trading USDT linear perpetuals that have a symbol.
     */
    private suspend fun ensureInstruments(): Set<String>? {
        instruments?.let { return it }
        return try {
            limiter.acquire("bybit-instruments")
            val response = api.instruments()
            val values = response.body()?.takeIf { it.retCode == 0 && response.isSuccessful }
                ?.result?.list.orEmpty()
                .filter { it.status == "Trading" && it.contractType == "LinearPerpetual" && it.quoteCoin == "USDT" }
                .mapNotNull { it.symbol }
                .toSet()
            // An empty result counts as a failure and is not stored, so the next call tries again.
            if (values.isEmpty()) {
                instrumentLoadFailed = true
                null
            } else {
                instruments = values
                values
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            instrumentLoadFailed = true
            null
        }
    }

    /**
     * Passes STALE plus 0 and Long.MAX_VALUE positionally; every other field takes the constructor
     * default.
     */
    private fun unavailable(mapping: DerivativeMarketMapping, status: DerivativesProviderStatus) = DerivativesDataSnapshot(
        mapping.bithumbMarket, mapping.bybitSymbol, mapping.status, status, DerivativeFreshness.STALE, 0L, Long.MAX_VALUE
    )

    /**
     * Age within 90 s is FRESH and within 300 s is DEGRADED, so a 120_000 ms age is DEGRADED; a
     * future timestamp gives a negative age and counts as FRESH.
     */
    private fun freshness(timestamp: Long) = when {
        timestamp <= 0L -> DerivativeFreshness.STALE
        System.currentTimeMillis() - timestamp <= 90_000L -> DerivativeFreshness.FRESH
        System.currentTimeMillis() - timestamp <= 300_000L -> DerivativeFreshness.DEGRADED
        else -> DerivativeFreshness.STALE
    }

    /**
     * Uses the row nearest the target however far away it is: current 110 against old 100 gives
     * 10.0, while no rows or an old value of 0 gives null.
     */
    private fun changeFromHistory(rows: List<Pair<Long, Double>>, current: Double?, target: Long): Double? {
        if (current == null) return null
        val old = rows.minByOrNull { kotlin.math.abs(it.first - target) }?.second ?: return null
        return if (old > 0.0) (current / old - 1.0) * 100.0 else null
    }

    /**
     * The absolute-value EXTREME check comes first, so -0.0025 is EXTREME, 0.0015 is
     * STRONG_POSITIVE and 0.0003 is NEUTRAL because the bounds are strict.
     */
    private fun fundingState(rate: Double?) = when {
        rate == null -> FundingState.NEUTRAL
        kotlin.math.abs(rate) >= 0.0020 -> FundingState.EXTREME
        rate <= -0.0010 -> FundingState.STRONG_NEGATIVE
        rate < -0.0003 -> FundingState.NEGATIVE
        rate >= 0.0010 -> FundingState.STRONG_POSITIVE
        rate > 0.0003 -> FundingState.POSITIVE
        else -> FundingState.NEUTRAL
    }

    /**
     * Returns the fraction of values at or below value: 0.0001 against [-0.0001, 0.0001, 0.0003]
     * gives 2/3.
     */
    private fun percentile(value: Double, values: List<Double>): Double {
        if (values.isEmpty()) return 0.5
        return values.count { it <= value }.toDouble() / values.size
    }

    private data class Cached(val snapshot: DerivativesDataSnapshot, val storedAt: Long)
}
