/*
 * Simulates trade execution against stored state, with no exchange involved. buy and sell each
 * price a fill with fee and slippage through PaperTradingMath, then write a position, a trade and
 * an order through the DAO, and return that order. Both run under one mutex, so the holding check
 * and the writes after it cannot interleave across concurrent calls. Every rejection returns a
 * FAILED order without writing anything.
 */
package com.example.bithumbtrader

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PaperExecutionEngine(
    private val dao: TradingDao,
    private val feeRate: Double = 0.0025,
    private val slippageRate: Double = 0.001
) : ExecutionEngine {

    /**
     * Shared by buy and sell only; reconcile reads without taking it.
     */
    private val mutex = Mutex()

    override suspend fun buy(market: String, krwAmount: Double, marketPrice: Double, reason: String): OrderEntity = mutex.withLock {
        val mode = "PAPER"
        val currentHoldings = dao.currentPositions(mode)
        // Rows with zero quantity, as sell leaves them, do not count as holdings, so a market can
        // be bought again after it is sold.
        if (currentHoldings.any { it.market == market && it.quantity > 0 }) {
            // Already in position
            return@withLock OrderEntity("paper-buy-reject-holding-${System.currentTimeMillis()}-$market", null, market, "BUY", krwAmount, 0.0, "FAILED", System.currentTimeMillis())
        }

        val tradeId = "paper-buy-${System.currentTimeMillis()}-$market"
        val fill = PaperTradingMath.buyFill(krwAmount, marketPrice, feeRate, slippageRate)
        // A null fill yields a FAILED order under the normal trade id, and nothing is persisted.
        if (fill == null) {
            return@withLock OrderEntity(tradeId, null, market, "BUY", krwAmount, 0.0, "FAILED", System.currentTimeMillis())
        }

        val now = System.currentTimeMillis()
        val actualQty = fill.quantity
        val actualPrice = fill.executionPrice

        // Save position
        val position = PositionEntity(
            market = market,
            quantity = actualQty,
            avgPrice = actualPrice,
            highestPrice = actualPrice,
            openedAt = now,
            updatedAt = now
        )
        // The new position starts with highestPrice equal to the execution price, not the raw
        // market price.
        dao.upsertPosition(position)

        // Save trade
        val newTrade = TradeEntity(
            id = tradeId,
            time = now,
            market = market,
            side = "BUY",
            amount = krwAmount,
            quantity = actualQty,
            avgPrice = actualPrice,
            fee = fill.fee,
            realizedPnl = 0.0,
            pnlRate = 0.0,
            reason = reason
        )
        // The stored amount is the requested krwAmount; sell reads it back through latestBuyTrade
        // as the PnL denominator.
        dao.upsertTrade(newTrade)

        val filledOrder = OrderEntity(tradeId, null, market, "BUY", krwAmount, actualQty, "FILLED", now)
        dao.upsertOrder(filledOrder)
        filledOrder
    }

    override suspend fun sell(position: PositionModel, marketPrice: Double, reason: String): OrderEntity = mutex.withLock {
        val mode = "PAPER"
        // The id is built before the check, so failed sells use the same id format.
        val sellId = "paper-sell-${System.currentTimeMillis()}-${position.market}"
        // The check reads stored holdings, but the quantity sold comes from the passed position.
        if (dao.currentPositions(mode).none { it.market == position.market && it.quantity > 0 }) {
            // No open holding for this market; nothing to sell.
            return@withLock OrderEntity(sellId, null, position.market, "SELL", 0.0, 0.0, "FAILED", System.currentTimeMillis())
        }
        val fill = PaperTradingMath.sellFill(position.quantity, marketPrice, feeRate, slippageRate)
        if (fill == null) {
            return@withLock OrderEntity(sellId, null, position.market, "SELL", 0.0, 0.0, "FAILED", System.currentTimeMillis())
        }

        val now = System.currentTimeMillis()
        // proceeds are net of fee, and are what the trade and order record as amount.
        val proceeds = fill.grossAmount - fill.fee

        // Compute economic PnL & Pnl Rate
        val storedBuy = dao.latestBuyTrade(position.market, mode)
        // A NaN, infinite, non-positive or missing buy amount falls back to cash spent, rebuilt
        // from quantity, avgPrice and feeRate.
        val denom = storedBuy?.amount?.takeIf { !it.isInfinite() && !it.isNaN() && it > 0 }
            ?: PaperTradingMath.buyCashSpent(position.quantity, position.avgPrice, feeRate)

        val realizedPnl = PaperTradingMath.economicRealizedPnl(
            position.quantity,
            position.avgPrice,
            fill.grossAmount,
            fill.fee,
            feeRate,
            denom
        )
        // A percentage, so a realizedPnl of 2000 on a denominator of 100000 gives 2.0.
        val pnlRate = if (denom > 0) (realizedPnl / denom) * 100.0 else 0.0

        // Clear local position Quantity
        val clearedPosition = PositionEntity(
            market = position.market,
            quantity = 0.0,
            avgPrice = position.avgPrice,
            highestPrice = position.highestPrice,
            openedAt = position.openedAt,
            updatedAt = now
        )
        // The quantity is zeroed rather than the row removed, which keeps openedAt and avgPrice
        // and makes later checks treat the market as flat.
        dao.upsertPosition(clearedPosition)

        // Save trade
        val newTrade = TradeEntity(
            id = sellId,
            time = now,
            market = position.market,
            side = "SELL",
            amount = proceeds,
            quantity = fill.quantity,
            avgPrice = fill.executionPrice,
            fee = fill.fee,
            realizedPnl = realizedPnl,
            pnlRate = pnlRate,
            reason = reason
        )
        dao.upsertTrade(newTrade)

        val filledOrder = OrderEntity(sellId, null, position.market, "SELL", proceeds, fill.quantity, "FILLED", now)
        dao.upsertOrder(filledOrder)
        filledOrder
    }

    override suspend fun reconcile(): List<OrderEntity> {
        // Only FILLED orders are written by this engine, so the result is whatever the DAO itself
        // counts as open.
        return dao.openOrders()
    }
}
