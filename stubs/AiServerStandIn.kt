// Stand-in for the trading AI server of "Server Primary" (HetznerAiBrainClient's host): the
// /api/trading/v1 endpoints (health, dashboard, paper state, paper trades, paper auto,
// device-verify, and their /upbit variants). Authed calls need the token as `Authorization: Bearer`
// or `X-Api-Token` (401 without, 403 for a wrong one). Each exchange has its own paper account kept
// here; while its auto flag is on it trades by a simple rule on the prices it is given. It learns
// from its own trades (each trade a sample; it retrains, and its model version steps, every
// RETRAIN_SAMPLES new ones) and reports that, its micro buffers and its WebSocket blocks (from the
// prices it was given) in the dashboard's learning objects and in the health.
package com.example.bithumbtrader.stubs

import com.squareup.moshi.Moshi
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class AiServerStandIn(@Volatile var token: String) {
    private val server = MockWebServer()
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val priceMap = ConcurrentHashMap<String, ConcurrentHashMap<String, Double>>()
    private val accounts = ConcurrentHashMap<String, Account>()

    /** The prices an exchange's account trades on: by default what [setPrice] holds; a test may plug in the exchange stand-in. */
    @Volatile var prices: (exchange: String) -> Map<String, Double> = { priceMap[it].orEmpty() }

    /** The status the health endpoints and the dashboard report ("ONLINE", "DEGRADED", ...). */
    @Volatile var status: String = "ONLINE"

    /** Paths of every request answered, in order (e.g. "/api/trading/v1/upbit/paper/state"). */
    val paths = CopyOnWriteArrayList<String>()
    val deviceVerifies = CopyOnWriteArrayList<Map<*, *>>()

    val baseUrl: String get() = server.url("/").toString().trimEnd('/')

    fun start(): AiServerStandIn = apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start()
    }

    fun shutdown() = server.shutdown()

    fun setPrice(exchange: String, market: String, price: Double) {
        priceMap.getOrPut(exchange) { ConcurrentHashMap() }[market] = price
    }

    fun account(exchange: String): Account = accounts.getOrPut(exchange) { Account(exchange) }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val path = url.encodedPath
        paths += path
        val rest = path.removePrefix("/api/trading/v1/")
        val upbit = rest.startsWith("upbit/")
        val exchange = if (upbit) "UPBIT" else "BITHUMB"
        val endpoint = rest.removePrefix("upbit/")
        if (endpoint == "health") return ok(health(exchange))
        val bearer = request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
        val given = bearer ?: request.getHeader("X-Api-Token")?.trim()
        if (given.isNullOrEmpty()) return MockResponse().setResponseCode(401).setBody("""{"error":"unauthorized"}""")
        if (given != token) return MockResponse().setResponseCode(403).setBody("""{"error":"forbidden"}""")
        val account = account(exchange)
        return when {
            request.method == "GET" && endpoint == "paper/state" -> ok(account.tick().state())
            request.method == "GET" && endpoint == "paper/trades" -> {
                val limit = url.queryParameter("limit")?.toIntOrNull() ?: 100
                ok(mapOf("exchange" to exchange, "serverTimestamp" to now(), "trades" to account.tick().tradesJson(limit)))
            }
            request.method == "POST" && endpoint == "paper/auto" -> {
                val body = json.fromJson(request.body.readUtf8()) as? Map<*, *>
                account.paperAuto = body?.get("enabled") == true
                ok(mapOf("accepted" to true, "paper" to account.tick().state()))
            }
            request.method == "GET" && endpoint == "dashboard" -> ok(account.tick().dashboard())
            request.method == "POST" && endpoint == "diagnostics/device-verify" -> {
                val body = json.fromJson(request.body.readUtf8()) as? Map<*, *> ?: emptyMap<String, Any>()
                deviceVerifies += body
                ok(mapOf("accepted" to true, "receivedAt" to now(), "event" to body["event"], "decision" to body["decision"]))
            }
            else -> MockResponse().setResponseCode(404).setBody("""{"error":"not found"}""")
        }
    }

    private fun ok(body: Any): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json").setBody(json.toJson(body))

    private fun now() = System.currentTimeMillis()

    private fun health(exchange: String): Map<String, Any?> = account(exchange).let { a ->
        mapOf(
            "service" to "trading-ai-stand-in", "status" to status, "serverTime" to now(), "apiVersion" to "v1",
            "modelVersion" to a.model, "marketCount" to prices(exchange).size, "microBufferReadyMarkets" to a.microReady(),
            "learningStatus" to a.learningStatus(), "bithumbWs" to ws("BITHUMB"), "upbitWs" to ws("UPBIT"),
            "bithumbStatus" to status, "upbitStatus" to status,
        )
    }

    /** An exchange's WebSocket block: the markets it is given prices for. */
    private fun ws(exchange: String): Map<String, Any?> = prices(exchange).let {
        mapOf("connectionState" to if (it.isEmpty()) "NO_PRICES" else "CONNECTED", "marketCount" to it.size)
    }

    data class Position(val market: String, var quantity: Double, var avgPrice: Double, var highestPrice: Double, val openedAt: Long)

    data class Trade(
        val id: String, val time: Long, val market: String, val side: String, val amount: Double, val quantity: Double,
        val avgPrice: Double, val fee: Double, val realizedPnl: Double, val pnlRate: Double, val reason: String,
    )

    /**
     * One exchange's paper account. Rule at each tick, on the given prices: a held market is sold
     * at +1% or -1% from its average price; while auto is on, a priced market not held is bought
     * with 20% of the initial cash (up to three positions, while the cash lasts). Fee 0.25%.
     */
    inner class Account(val exchange: String) {
        @Volatile var paperAuto = false
        val initialCash = 1_000_000.0
        var cash = initialCash
        var realizedPnl = 0.0
        var tickCount = 0
        var lastTickAt = 0L
        val positions = linkedMapOf<String, Position>()
        val trades = mutableListOf<Trade>()
        private var lastPrices: Map<String, Double> = emptyMap()
        /** Ticks in which each market had a price; a market's micro buffer is ready after MICRO_TICKS. */
        private val pricedTicks = mutableMapOf<String, Int>()
        /** The model: the win share (%) of the sells it was trained on, retrained every RETRAIN_SAMPLES trades. */
        var modelVersion = 1
        var trainedOn = 0
        var lastLearningAt = 0L
        var winRate: Double? = null
        var previousWinRate: Double? = null
        /** WAIT candidates served: decisions it did not trade on (its shadow samples). */
        var waitDecisions = 0
        val model: String get() = "stand-in-$modelVersion"

        @Synchronized
        fun tick(): Account = apply {
            val now = now()
            lastPrices = prices(exchange)
            lastPrices.keys.forEach { pricedTicks.merge(it, 1, Int::plus) }
            for ((market, p) in positions.entries.toList()) {
                val price = lastPrices[market] ?: continue
                p.highestPrice = maxOf(p.highestPrice, price)
                val rate = (price - p.avgPrice) / p.avgPrice * 100.0
                if (rate >= 1.0 || rate <= -1.0) {
                    val gross = p.quantity * price
                    val fee = gross * FEE
                    val cost = p.quantity * p.avgPrice
                    val pnl = gross - fee - cost
                    cash += gross - fee
                    realizedPnl += pnl
                    positions.remove(market)
                    trades += Trade("$exchange-${trades.size + 1}", now, market, "SELL", gross - fee, p.quantity, price, fee,
                        pnl, pnl / cost * 100.0, if (rate > 0) "TAKE_PROFIT" else "STOP_LOSS")
                }
            }
            if (paperAuto) {
                for ((market, price) in lastPrices) {
                    val order = initialCash * 0.2
                    if (market in positions || positions.size >= 3 || cash < order || price <= 0.0) continue
                    val fee = order * FEE
                    val qty = (order - fee) / price
                    cash -= order
                    positions[market] = Position(market, qty, order / qty, price, now)
                    trades += Trade("$exchange-${trades.size + 1}", now, market, "BUY", order, qty, price, fee, 0.0, 0.0, "STAND_IN_RULE")
                }
            }
            if (trades.size - trainedOn >= RETRAIN_SAMPLES) {
                previousWinRate = winRate
                winRate = winShare(trades.filter { it.side == "SELL" })
                trainedOn = trades.size
                modelVersion += 1
                lastLearningAt = now
            }
            tickCount += 1
            lastTickAt = now
        }

        private fun winShare(sells: List<Trade>): Double? =
            if (sells.isEmpty()) null else sells.count { it.realizedPnl > 0.0 } * 100.0 / sells.size

        @Synchronized
        fun microReady(): Int = pricedTicks.count { it.value >= MICRO_TICKS }

        fun learningStatus(): String = if (modelVersion > 1) "LEARNED" else "COLLECTING_SAMPLES"

        /** The autonomousLearning object: samples are its trades, real samples its closed ones. */
        @Synchronized
        fun learning(): Map<String, Any?> {
            val since = trades.size - trainedOn
            val sells = trades.count { it.side == "SELL" }
            val outOfSample = trades.drop(trainedOn).filter { it.side == "SELL" }
            val change = winRate?.let { w -> previousWinRate?.let { w - it } }
            return mapOf(
                "brainState" to if (paperAuto) "TRADING" else "IDLE", "layer" to if (modelVersion > 1) 2 else 1,
                "layerStatus" to if (modelVersion > 1) "LEARNED_MODEL" else "RULE_ONLY", "activeModel" to model,
                "activeModelHash" to trades.take(trainedOn).joinToString { it.id }.hashCode().toUInt().toString(16),
                "lastLearningAt" to lastLearningAt.takeIf { it > 0L }, "samplesTotal" to trades.size,
                "samplesSinceLastLearning" to since, "realSampleCount" to sells, "realShadowSampleCount" to waitDecisions,
                "realLearningCycleCount" to modelVersion - 1,
                "challengerVersion" to if (since > 0) "stand-in-${modelVersion + 1}" else "-",
                "shadowStatus" to if (waitDecisions > 0) "COLLECTING" else "IDLE",
                "oosStatus" to (winShare(outOfSample)?.let { "WIN ${it.toInt()}% OF ${outOfSample.size}" } ?: "NO_DATA"),
                "predictionChangeRate" to change, "learningStatus" to learningStatus(),
                "learningHealth" to (winRate?.let { "WIN ${it.toInt()}%" } ?: "NO_CLOSED_TRADES"),
                "learningProofSource" to "PAPER_TRADES:$trainedOn", "modelStatus" to if (modelVersion > 1) "ACTIVE" else "BASELINE",
                "productionEvidence" to "$sells closed paper trades", "isLearning" to (since > 0),
                "isImproving" to (change != null && change > 0.0).toString(),
            )
        }

        /** The recentLearning object: the last retrain and what the next one is waiting for. */
        @Synchronized
        fun recentLearning(): Map<String, Any?> = mapOf(
            "problem" to (winRate?.let { "WIN_RATE ${it.toInt()}%" } ?: "NO_CLOSED_TRADES"),
            "hypothesis" to "RETRAIN AFTER ${RETRAIN_SAMPLES - (trades.size - trainedOn)} MORE TRADES",
            "candidate" to "stand-in-${modelVersion + 1}", "status" to if (modelVersion > 1) "PROMOTED" else "COLLECTING",
            "badge" to "$model · ${trades.size} samples",
        )

        private fun mark(p: Position) = lastPrices[p.market] ?: p.avgPrice

        @Synchronized
        fun state(): Map<String, Any?> {
            val coinValue = positions.values.sumOf { it.quantity * mark(it) }
            val unrealized = positions.values.sumOf { it.quantity * (mark(it) - it.avgPrice) }
            val totalPnl = realizedPnl + unrealized
            return mapOf(
                "exchange" to exchange, "paperAuto" to paperAuto, "cash" to cash, "initialCash" to initialCash,
                "coinValue" to coinValue, "totalValue" to cash + coinValue, "realizedPnl" to realizedPnl,
                "unrealizedPnl" to unrealized, "totalPnl" to totalPnl, "totalPnlRate" to totalPnl / initialCash * 100.0,
                "positionCount" to positions.size,
                "positions" to positions.values.map {
                    mapOf(
                        "exchange" to exchange, "positionKey" to "$exchange:${it.market}", "market" to it.market,
                        "quantity" to it.quantity, "avgPrice" to it.avgPrice, "highestPrice" to it.highestPrice,
                        "openedAt" to it.openedAt, "updatedAt" to lastTickAt, "markPrice" to mark(it),
                        "unrealizedPnl" to it.quantity * (mark(it) - it.avgPrice),
                        "pnlRate" to (mark(it) - it.avgPrice) / it.avgPrice * 100.0,
                    )
                },
                "recentTrades" to tradesJson(20), "tradeCount" to trades.size, "newBuyPaused" to false,
                "paperBuyResumeMode" to "NORMAL", "updatedAt" to lastTickAt, "lastTickAt" to lastTickAt,
                "tickCount" to tickCount, "sourceOfTruth" to "SERVER", "androidIndependent" to true,
            )
        }

        @Synchronized
        fun tradesJson(limit: Int): List<Map<String, Any?>> = trades.asReversed().take(limit.coerceIn(1, 200)).map {
            mapOf(
                "id" to it.id, "exchange" to exchange, "positionKey" to "$exchange:${it.market}", "time" to it.time,
                "market" to it.market, "side" to it.side, "amount" to it.amount, "quantity" to it.quantity,
                "avgPrice" to it.avgPrice, "fee" to it.fee, "realizedPnl" to it.realizedPnl, "pnlRate" to it.pnlRate,
                "reason" to it.reason,
            )
        }

        /** Candidates: every priced market, BUY while not held and cash allows an order, else WAIT. */
        @Synchronized
        fun dashboard(): Map<String, Any?> {
            val now = now()
            val candidates = lastPrices.map { (market, price) ->
                val buy = market !in positions && cash >= initialCash * 0.2
                if (!buy) waitDecisions += 1
                mapOf(
                    "exchange" to exchange, "positionKey" to "$exchange:$market", "market" to market, "price" to price,
                    "strategyScore" to if (buy) 80.0 else 50.0, "aiScore" to if (buy) 70.0 else 50.0, "aiPositive" to buy,
                    "decision" to if (buy) "BUY" else "WAIT", "decisionId" to "$exchange-$market-$tickCount",
                    "reasonCodes" to listOf(if (buy) "STAND_IN_RULE_BUY" else "HELD_OR_NO_CASH"),
                    "signalCreatedAt" to now, "signalExpiresAt" to now + 60_000, "serverTimestamp" to now,
                    "executionDataQuality" to "GOOD", "liquidityPassed" to true,
                )
            }
            return mapOf(
                "exchange" to exchange, "serverTimestamp" to now, "serverHealth" to status, "health" to health(exchange),
                "marketCount" to lastPrices.size, "fastScanCount" to lastPrices.size, "deepScanCount" to candidates.size,
                "microBufferReadyMarkets" to microReady(), "modelVersion" to model, "learningStatus" to learningStatus(),
                "autonomousLearning" to learning(), "recentLearning" to recentLearning(),
                "candidates" to candidates, "paper" to state(), "recentTrades" to tradesJson(20), "tradeCount" to trades.size,
            )
        }
    }

    private companion object {
        const val FEE = 0.0025
        const val RETRAIN_SAMPLES = 2
        const val MICRO_TICKS = 2
    }
}
