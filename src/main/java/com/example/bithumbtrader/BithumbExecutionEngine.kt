/*
 * Places live buy and sell orders through a private exchange API and stores each attempt as an
 * order row. A buy first reads the order chance for the market and rejects amounts below its
 * minimum bid total, then sends a price-type bid. A sell sends a market-type ask for the
 * position's quantity. Each request is signed with a token whose hashed params repeat the
 * request's own fields. Buy and sell share one mutex, and reconcile only reads stored open orders.
 */
package com.example.bithumbtrader

import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BithumbExecutionEngine(
    private val privateApi: BithumbPrivateApi,
    private val jwt: BithumbJwt,
    private val dao: TradingDao,
) : ExecutionEngine {
    /**
     * Serializes buy and sell on this instance so the check, signing and storing of one order
     * never interleave with another's.
     */
    private val mutex = Mutex()

    override suspend fun buy(market: String, krwAmount: Double, marketPrice: Double, reason: String): OrderEntity = mutex.withLock {
        // The token hashes only the market param, matching the orderChance query.
        val chanceToken = jwt.token(listOf("market" to market))
        val chance = privateApi.orderChance(chanceToken, market).body() ?: error("주문 가능 정보 조회 실패")
        // A missing or non-numeric minimum total stops the buy before any order is sent.
        val minTotal = chance.market?.bid?.minTotal?.toDoubleOrNull() ?: error("최소주문금액 확인 실패")
        if (krwAmount < minTotal) error("최소주문금액 미달")
        // The amount is truncated to whole units: 10000.9 becomes "10000".
        val request = OrderRequestDto(market = market, side = "bid", orderType = "price", price = krwAmount.toLong().toString())
        // The hashed params must carry the same values the request sends; queryString skips any
        // null value.
        val token = jwt.token(listOf("market" to request.market, "side" to request.side, "order_type" to request.orderType, "price" to request.price, "client_order_id" to request.clientOrderId))
        val response = privateApi.createOrder(token, request)
        val order = response.body()
        // A failed response is still stored, with status FAILED and possibly a null orderId.
        val entity = OrderEntity(request.clientOrderId, order?.orderId, market, "BUY", krwAmount, 0.0, if (response.isSuccessful) "WAITING" else "FAILED", System.currentTimeMillis(), "LIVE")
        dao.upsertOrder(entity)
        entity
    }

    override suspend fun sell(position: PositionModel, marketPrice: Double, reason: String): OrderEntity = mutex.withLock {
        // The quantity is cut down to 8 decimals: 0.123456789 becomes "0.12345678", and 1.50000000
        // becomes "1.5".
        val request = OrderRequestDto(market = position.market, side = "ask", orderType = "market", volume = BigDecimal.valueOf(position.quantity).setScale(8, RoundingMode.DOWN).stripTrailingZeros().toPlainString())
        val token = jwt.token(listOf("market" to request.market, "side" to request.side, "order_type" to request.orderType, "volume" to request.volume, "client_order_id" to request.clientOrderId))
        val response = privateApi.createOrder(token, request)
        val order = response.body()
        val entity = OrderEntity(request.clientOrderId, order?.orderId, position.market, "SELL", 0.0, position.quantity, if (response.isSuccessful) "WAITING" else "FAILED", System.currentTimeMillis(), "LIVE")
        dao.upsertOrder(entity)
        entity
    }

    /**
     * This makes no exchange call and returns only what the dao holds as open.
     */
    override suspend fun reconcile(): List<OrderEntity> = dao.openOrders()
}
