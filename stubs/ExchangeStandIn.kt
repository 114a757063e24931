// Stand-in for the exchanges the app talks to: Bithumb's public REST (markets, tickers, minute
// candles, order book), its ticker WebSocket, its private REST (order chance, orders; JWT HS256
// checked with the secret given by setKeys, a bad one answered 401), Bybit's public v5 market REST
// and its liquidation WebSocket. One small exchange of a few KRW markets: every answer is computed
// from its state. Prices take one step of a fixed rule (a drift plus two sine waves) on each ticker
// request and each WebSocket push (every second); setPrice moves one market at once. Orders fill at
// the top of the book and change the account's balances.
package com.example.bithumbtrader.stubs

import com.squareup.moshi.Moshi
import java.net.InetAddress
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.sin
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class ExchangeStandIn(markets: List<Market> = DEFAULT_MARKETS) : Dispatcher() {
    /** One market: its price now, its drift per step (0.001 = +0.1 %) and its 24 h trade value. */
    data class Market(
        val code: String,
        val koreanName: String,
        val price: Double,
        val drift: Double = 0.0,
        val tradeValue24h: Double = 20_000_000_000.0,
        val warning: String = "NONE"
    )

    private class State(val spec: Market, val index: Int) {
        val closes = ArrayDeque<Double>()
        val volumes = ArrayDeque<Double>()
        var openInterest = 50_000.0 + 1_000.0 * index
        val price get() = closes.last()
    }

    private val lock = Any()
    private val states = LinkedHashMap<String, State>()
    private var step = 0L
    private val secrets = HashMap<String, String>()
    /**
     * All keys share one account: every access key given to setKeys reads and changes these same
     * balances, prices and orders. The exchange keeps a separate account for each key.
     */
    private val balances = HashMap<String, Double>()
    private val avgBuyPrices = HashMap<String, Double>()
    private val orders = LinkedHashMap<String, Map<String, Any?>>()
    private val tickerSockets = CopyOnWriteArrayList<Pair<WebSocket, List<String>>>()
    private val liquidationSockets = CopyOnWriteArrayList<Pair<WebSocket, List<String>>>()
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val server = MockWebServer().also { it.dispatcher = this }
    private val pusher = Executors.newSingleThreadScheduledExecutor { Thread(it, "exchange-stand-in").apply { isDaemon = true } }

    init {
        markets.forEachIndexed { i, m ->
            val s = State(m, i)
            // 720 steps of history, scaled so the newest close is the given price.
            var p = 1.0
            val path = (-HISTORY until 0).map { n -> p *= factor(m, i, n.toLong()); p }
            path.forEach { s.closes.addLast(it / p * m.price); s.volumes.addLast(stepVolume(m, it / p * m.price, i, 0L)) }
            states[m.code] = s
        }
    }

    /** Starts it on 127.0.0.1; the base address to give Endpoints.override, e.g. http://127.0.0.1:41234. */
    fun start(): String {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        pusher.scheduleAtFixedRate(::push, 1, 1, TimeUnit.SECONDS)
        return "http://127.0.0.1:${server.port}"
    }

    fun close() {
        pusher.shutdownNow()
        (tickerSockets + liquidationSockets).forEach { it.first.close(1001, "stand-in closed") }
        server.shutdown()
    }

    /** The API keys it accepts and the account they open: [krw] won and no coins. */
    fun setKeys(accessKey: String, secretKey: String, krw: Double = 10_000_000.0) = synchronized(lock) {
        secrets[accessKey] = secretKey
        balances["KRW"] = krw
    }

    /** Moves one market to [price] at once (a new step of its history). */
    fun setPrice(market: String, price: Double) = synchronized(lock) {
        val s = states.getValue(market)
        s.closes.addLast(price)
        s.volumes.addLast(stepVolume(s.spec, price, s.index, step))
        trim(s)
    }

    fun price(market: String): Double = synchronized(lock) { states.getValue(market).price }

    /** The account's balance of a currency ("KRW", "BTC", ...). */
    fun balance(currency: String): Double = synchronized(lock) { balances[currency] ?: 0.0 }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return error(400, "bad_request")
        val path = url.encodedPath
        return synchronized(lock) {
            when {
                path == "/v1/market/all" -> ok(states.values.map {
                    mapOf("market" to it.spec.code, "korean_name" to it.spec.koreanName,
                        "english_name" to it.spec.code.removePrefix("KRW-"), "market_warning" to it.spec.warning)
                })
                path == "/v1/ticker" -> {
                    advance()
                    ok(codes(url.queryParameter("markets")).map(::ticker))
                }
                path.startsWith("/v1/candles/minutes/") -> {
                    val s = states[url.queryParameter("market")] ?: return@synchronized error(404, "market_not_found")
                    val unit = path.substringAfterLast('/').toIntOrNull() ?: return@synchronized error(400, "invalid_unit")
                    ok(candles(s, unit, url.queryParameter("count")?.toIntOrNull() ?: 200))
                }
                path == "/v1/orderbook" -> ok(codes(url.queryParameter("markets")).map(::orderbook))
                path == "/websocket/v1" -> MockResponse().withWebSocketUpgrade(tickerListener())
                path == "/v1/orders/chance" || path.startsWith("/v2/orders") -> privateApi(request, path)
                path.startsWith("/v5/market/") -> bybit(path.removePrefix("/v5/market/"), url)
                path == "/v5/public/linear" -> MockResponse().withWebSocketUpgrade(liquidationListener())
                else -> error(404, "not_found")
            }
        }
    }

    // ---- prices ----

    private fun factor(m: Market, index: Int, n: Long) = 1.0 + m.drift + 0.0015 * sin(0.9 * n + index) + 0.002 * sin(0.05 * n + index)

    private fun stepVolume(m: Market, price: Double, index: Int, n: Long) =
        m.tradeValue24h / 1_440.0 / price * (1.0 + 0.5 * sin(0.7 * n + index))

    private fun advance() {
        step += 1
        states.values.forEach { s ->
            val next = s.price * factor(s.spec, s.index, step)
            s.closes.addLast(next)
            s.volumes.addLast(stepVolume(s.spec, next, s.index, step))
            s.openInterest *= 1.0 + s.spec.drift / 2.0
            trim(s)
        }
    }

    private fun trim(s: State) {
        while (s.closes.size > HISTORY) { s.closes.removeFirst(); s.volumes.removeFirst() }
    }

    private fun codes(param: String?) = param.orEmpty().split(',').mapNotNull { states[it.trim()] }

    /**
     * The change is measured against the oldest of the up to 720 kept steps, and the ticker's
     * opening_price is that same close. On the exchange, the change rate is taken from the
     * previous day's close and the opening price is the day's open.
     */
    private fun changeRate(s: State) = s.price / s.closes.first() - 1.0

    private fun ticker(s: State) = mapOf(
        "market" to s.spec.code, "trade_price" to s.price, "opening_price" to s.closes.first(),
        "signed_change_rate" to changeRate(s), "trade_volume" to s.volumes.last(),
        "acc_trade_price_24h" to s.spec.tradeValue24h, "timestamp" to System.currentTimeMillis()
    )

    /** Newest first, as the exchange answers; one candle per [unit] steps of history. */
    private fun candles(s: State, unit: Int, count: Int): List<Map<String, Any>> {
        val minute = System.currentTimeMillis() / 60_000L * 60_000L
        val closes = s.closes.toList()
        val volumes = s.volumes.toList()
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return (0 until minOf(count, closes.size / unit)).map { k ->
            val end = closes.size - k * unit
            val chunk = closes.subList(end - unit, end)
            // Candle times count back from the current minute, whenever the steps were actually
            // taken. High and low are the chunk's closes widened by 0.05 %, not the traded
            // extremes the exchange reports.
            val time = minute - k * unit * 60_000L
            mapOf(
                "market" to s.spec.code, "candle_date_time_utc" to format.format(Date(time)),
                "opening_price" to chunk.first(), "trade_price" to chunk.last(),
                "high_price" to chunk.max() * 1.0005, "low_price" to chunk.min() * 0.9995,
                "candle_acc_trade_volume" to volumes.subList(end - unit, end).sum(), "timestamp" to time
            )
        }
    }

    /** Fifteen levels each side, 0.05 % apart; bids outweigh asks while the market drifts up. */
    private fun orderbook(s: State): Map<String, Any> {
        val size = s.spec.tradeValue24h / 1_440.0 / s.price
        val bidWeight = if (s.spec.drift > 0) 1.3 else if (s.spec.drift < 0) 0.7 else 1.0
        return mapOf(
            "market" to s.spec.code, "timestamp" to System.currentTimeMillis(),
            "orderbook_units" to (1..15).map { k ->
                mapOf("ask_price" to ask(s, k), "bid_price" to bid(s, k), "ask_size" to size * k, "bid_size" to size * k * bidWeight)
            }
        )
    }

    private fun ask(s: State, level: Int = 1) = s.price * (1.0 + 0.0005 * level)
    private fun bid(s: State, level: Int = 1) = s.price * (1.0 - 0.0005 * level)

    // ---- WebSockets ----

    private fun push() = runCatching {
        synchronized(lock) {
            if (tickerSockets.isNotEmpty()) advance()
            tickerSockets.forEach { (socket, codes) -> codes.mapNotNull(states::get).forEach { socket.send(tickerFrame(it)) } }
            liquidationSockets.forEach { (socket, symbols) ->
                symbols.forEach { symbol -> bybitMarket(symbol)?.let { socket.send(liquidationFrame(symbol, it)) } }
            }
        }
    }

    private fun tickerFrame(s: State) = json.toJson(
        ticker(s).minus("market") + mapOf("type" to "ticker", "code" to s.spec.code, "stream_type" to "REALTIME")
    )

    private fun tickerListener() = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            // [{"ticket":..},{"type":"ticker","codes":[..]},{"format":..}]
            val parts = runCatching { json.fromJson(text) as List<*> }.getOrNull() ?: return
            val codes = parts.filterIsInstance<Map<*, *>>().firstOrNull { it["type"] == "ticker" }
                ?.get("codes").let { it as? List<*> }.orEmpty().map { it.toString() }
            tickerSockets.removeAll { it.first == webSocket }
            tickerSockets += webSocket to codes
            synchronized(lock) { codes.mapNotNull(states::get).forEach { webSocket.send(tickerFrame(it)) } }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            tickerSockets.removeAll { it.first == webSocket }
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            tickerSockets.removeAll { it.first == webSocket }
        }
    }

    /** One liquidation per symbol and push: a long position ("Buy") while the price is below its level ten steps ago, else a short one ("Sell"). */
    private fun liquidationFrame(symbol: String, s: State): String {
        val closes = s.closes.toList()
        val side = if (closes[closes.size - 1] < closes[closes.size - 11]) "Buy" else "Sell"
        val now = System.currentTimeMillis()
        return json.toJson(mapOf(
            "topic" to "allLiquidation.$symbol", "type" to "snapshot", "ts" to now,
            "data" to listOf(mapOf("T" to now, "s" to symbol, "S" to side, "v" to "%.4f".format(Locale.US, 1_000.0 / usd(s)), "p" to usd(s).toString()))
        ))
    }

    private fun liquidationListener() = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val message = runCatching { json.fromJson(text) as Map<*, *> }.getOrNull() ?: return
            when (message["op"]) {
                "subscribe" -> {
                    val symbols = (message["args"] as? List<*>).orEmpty().map { it.toString().removePrefix("allLiquidation.") }
                    liquidationSockets.removeAll { it.first == webSocket }
                    liquidationSockets += webSocket to symbols
                    webSocket.send("""{"success":true,"ret_msg":"","op":"subscribe","conn_id":"stand-in"}""")
                }
                "ping" -> webSocket.send("""{"success":true,"ret_msg":"pong","op":"ping","conn_id":"stand-in"}""")
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            liquidationSockets.removeAll { it.first == webSocket }
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            liquidationSockets.removeAll { it.first == webSocket }
        }
    }

    // ---- Bithumb private REST ----

    private fun privateApi(request: RecordedRequest, path: String): MockResponse {
        val body = request.body.readUtf8()
        val fields: Map<String, String> = if (request.method == "POST") {
            runCatching { (json.fromJson(body) as Map<*, *>).entries.associate { (k, v) -> k.toString() to v.toString() } }
                .getOrNull() ?: return error(400, "invalid_parameter")
        } else {
            request.requestUrl!!.let { u -> (0 until u.querySize).associate { u.queryParameterName(it) to u.queryParameterValue(it).orEmpty() } }
        }
        val refused = verify(request.getHeader("Authorization"), fields)
        if (refused != null) return error(401, refused)
        return when {
            path == "/v1/orders/chance" -> chance(states[fields["market"]] ?: return error(404, "market_not_found"))
            path == "/v2/orders" && request.method == "POST" -> order(fields)
            // Always empty, because every order here is filled the moment it is placed. On the
            // exchange, this lists orders still waiting to fill.
            path == "/v2/orders/open" -> ok(emptyList<Any>())
            else -> orders[path.removePrefix("/v2/orders/")]?.let(::ok) ?: error(404, "order_not_found")
        }
    }

    /** Null when the token is signed with the secret of its access key and hashes [params] in order. */
    private fun verify(authorization: String?, params: Map<String, String>): String? {
        // Only the access key, the HS256 signature and the query hash are checked. The header's
        // algorithm and any nonce or timestamp in the payload are never looked at, whereas the
        // exchange also requires a nonce and a timestamp in the token.
        val token = authorization?.removePrefix("Bearer ")?.split('.') ?: return "jwt_verification"
        if (token.size != 3) return "jwt_verification"
        val payload = runCatching { json.fromJson(String(Base64.getUrlDecoder().decode(token[1]))) as Map<*, *> }
            .getOrNull() ?: return "jwt_verification"
        val secret = secrets[payload["access_key"]?.toString().orEmpty()] ?: return "invalid_access_key"
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        val signature = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal("${token[0]}.${token[1]}".toByteArray()))
        if (signature != token[2]) return "jwt_verification"
        if (params.isEmpty()) return null
        val query = params.entries.joinToString("&") { "${it.key}=${it.value}" }
        val hash = MessageDigest.getInstance("SHA-512").digest(query.toByteArray()).joinToString("") { "%02x".format(it) }
        return if (payload["query_hash"] == hash) null else "invalid_query_payload"
    }

    private fun chance(s: State): MockResponse {
        val coin = s.spec.code.removePrefix("KRW-")
        return ok(mapOf(
            "bid_fee" to FEE.toString(), "ask_fee" to FEE.toString(),
            "market" to mapOf(
                "id" to s.spec.code, "state" to "active",
                "bid" to mapOf("currency" to "KRW", "price_unit" to null, "min_total" to MIN_TOTAL.toLong().toString()),
                "ask" to mapOf("currency" to coin, "price_unit" to null, "min_total" to MIN_TOTAL.toLong().toString()),
                "bid_types" to listOf("limit", "price"), "ask_types" to listOf("limit", "market")
            ),
            "bid_account" to account("KRW"), "ask_account" to account(coin)
        ))
    }

    private fun account(currency: String) = mapOf(
        "currency" to currency, "balance" to (balances[currency] ?: 0.0).toBigDecimal().toPlainString(),
        "locked" to "0", "avg_buy_price" to (avgBuyPrices[currency] ?: 0.0).toBigDecimal().toPlainString()
    )

    /** Market buy (order_type price: a KRW total) at the best ask, market sell (volume) at the best bid. */
    private fun order(f: Map<String, String>): MockResponse {
        val s = states[f["market"]] ?: return error(404, "market_not_found")
        val coin = s.spec.code.removePrefix("KRW-")
        val krw = balances["KRW"] ?: 0.0
        val held = balances[coin] ?: 0.0
        val price: Double
        val volume: Double
        when (f["side"] to f["order_type"]) {
            "bid" to "price" -> {
                val total = f["price"]?.toDoubleOrNull() ?: return error(400, "invalid_price")
                if (total < MIN_TOTAL) return error(400, "under_min_total_bid")
                if (total * (1 + FEE) > krw) return error(400, "insufficient_funds_bid")
                // The whole KRW total fills at the single best ask however large it is, and the
                // order is done at once. The book's depth is never consumed, unlike a market order
                // on the exchange, which walks down the levels.
                price = ask(s)
                volume = total / price
                balances["KRW"] = krw - total * (1 + FEE)
                balances[coin] = held + volume
                avgBuyPrices[coin] = ((avgBuyPrices[coin] ?: 0.0) * held + total) / (held + volume)
            }
            "ask" to "market" -> {
                // A plain decimal of at most 8 places, as the exchange takes it.
                volume = f["volume"]?.takeIf { it.matches(Regex("\\d+(\\.\\d{1,8})?")) }?.toDouble()?.takeIf { it > 0 }
                    ?: return error(400, "invalid_volume")
                if (volume > held + 1e-12) return error(400, "insufficient_funds_ask")
                // In the same way, the whole volume sells at the single best bid, with no slippage
                // across levels.
                price = bid(s)
                if (volume * price < MIN_TOTAL) return error(400, "under_min_total_ask")
                balances["KRW"] = krw + volume * price * (1 - FEE)
                balances[coin] = held - volume
            }
            else -> return error(400, "invalid_order_type")
        }
        val id = UUID.randomUUID().toString()
        val created = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(Date())
        orders[id] = mapOf(
            "uuid" to id, "side" to f["side"], "ord_type" to f["order_type"], "price" to f["price"], "state" to "done",
            "market" to s.spec.code, "created_at" to created, "volume" to volume.toString(), "remaining_volume" to "0",
            "executed_volume" to volume.toString(), "paid_fee" to (volume * price * FEE).toString(), "trades_count" to 1,
            "trades" to listOf(mapOf("market" to s.spec.code, "price" to price.toString(), "volume" to volume.toString(),
                "funds" to (volume * price).toString(), "side" to f["side"], "created_at" to created)),
            "client_order_id" to f["client_order_id"]
        )
        return ok(mapOf("order_id" to id, "market" to s.spec.code, "side" to f["side"], "order_type" to f["order_type"], "created_at" to created), 201)
    }

    // ---- Bybit public REST ----

    private fun bybitMarket(symbol: String?) = states["KRW-" + symbol.orEmpty().removeSuffix("USDT")]?.takeIf { symbol?.endsWith("USDT") == true }

    private fun usd(s: State) = s.price / USD_KRW

    private fun bybit(endpoint: String, url: okhttp3.HttpUrl): MockResponse {
        val now = System.currentTimeMillis()
        if (endpoint == "instruments-info") {
            return bybitOk(states.keys.map { mapOf("symbol" to it.removePrefix("KRW-") + "USDT", "status" to "Trading",
                "contractType" to "LinearPerpetual", "quoteCoin" to "USDT") }, now)
        }
        val symbol = url.queryParameter("symbol")
        val s = bybitMarket(symbol)
            ?: return ok(mapOf("retCode" to 10001, "retMsg" to "params error: symbol invalid", "result" to emptyMap<String, Any>(), "time" to now))
        val limit = url.queryParameter("limit")?.toIntOrNull() ?: 50
        val rows = when (endpoint) {
            "tickers" -> listOf(mapOf(
                "symbol" to symbol, "lastPrice" to usd(s).toString(), "indexPrice" to (usd(s) * 0.9998).toString(),
                "markPrice" to usd(s).toString(), "price24hPcnt" to "%.6f".format(Locale.US, changeRate(s)),
                "openInterest" to s.openInterest.toString(), "fundingRate" to "0.0001",
                "nextFundingTime" to ((now / 28_800_000L + 1) * 28_800_000L).toString(),
                "turnover24h" to (s.spec.tradeValue24h / USD_KRW).toString(), "basis" to (usd(s) * 0.0002).toString(),
                "bid1Size" to "12.5", "ask1Size" to "10.0"
            ))
            // Newest first, one row per 5 minutes; open interest grows with the drift.
            "open-interest" -> (0 until limit).map { k ->
                val time = now / 300_000L * 300_000L - k * 300_000L
                mapOf("openInterest" to (s.openInterest / (1.0 + s.spec.drift * 2.5 * (now - time) / 300_000.0)).toString(),
                    "timestamp" to time.toString())
            }
            "funding/history" -> (0 until limit).map { k ->
                mapOf("symbol" to symbol, "fundingRate" to "%.6f".format(Locale.US, 0.0001 + 0.00002 * sin(k + s.index.toDouble())),
                    "fundingRateTimestamp" to (now / 28_800_000L * 28_800_000L - k * 28_800_000L).toString())
            }
            "account-ratio" -> (0 until limit).map { k ->
                val buy = 0.5 + 0.05 * sin(k * 0.5 + s.index)
                mapOf("symbol" to symbol, "buyRatio" to "%.4f".format(Locale.US, buy), "sellRatio" to "%.4f".format(Locale.US, 1 - buy),
                    "timestamp" to (now / 300_000L * 300_000L - k * 300_000L).toString())
            }
            else -> return error(404, "not_found")
        }
        return bybitOk(rows, now)
    }

    private fun bybitOk(list: List<Any>, now: Long) =
        ok(mapOf("retCode" to 0, "retMsg" to "OK", "result" to mapOf("category" to "linear", "list" to list), "time" to now))

    // ---- answers ----

    private fun ok(body: Any, code: Int = 200) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toJson(body))

    private fun error(code: Int, name: String) = ok(mapOf("error" to mapOf("name" to name, "message" to name)), code)

    companion object {
        const val FEE = 0.0025
        const val MIN_TOTAL = 5_000.0
        const val USD_KRW = 1_380.0
        private const val HISTORY = 720

        val DEFAULT_MARKETS = listOf(
            Market("KRW-BTC", "비트코인", 95_000_000.0, drift = 0.0001, tradeValue24h = 150_000_000_000.0),
            Market("KRW-ETH", "이더리움", 4_800_000.0, drift = 0.00015, tradeValue24h = 80_000_000_000.0),
            Market("KRW-XRP", "리플", 3_100.0, drift = -0.0002, tradeValue24h = 60_000_000_000.0),
            Market("KRW-SOL", "솔라나", 250_000.0, drift = 0.0003, tradeValue24h = 30_000_000_000.0),
            Market("KRW-DOGE", "도지코인", 480.0, tradeValue24h = 15_000_000_000.0)
        )
    }
}
