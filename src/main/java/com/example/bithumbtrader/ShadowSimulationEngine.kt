/*
 * Runs paper-trading portfolios, one per strategy variant, against a list of scored market signals
 * without placing real orders. Each call to step derives that variant's entry score, position
 * limit, stop-loss and take-profit from the base settings. It then sells open positions that meet
 * an exit rule, buys at most one new market, and marks the portfolio to market. Open positions
 * persist only as JSON inside the entity, so each call must receive the portfolio returned by the
 * previous call. riskAdjustedScore ranks portfolios by their accumulated statistics once enough
 * trades have closed.
 */
package com.example.bithumbtrader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object ShadowSimulationEngine {
    /**
     * The fee is charged on both buys and sells, at 0.25% of each trade.
     */
    private const val FEE_RATE = 0.0025
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val positionAdapter = moshi.adapter<List<ShadowPosition>>(
        Types.newParameterizedType(List::class.java, ShadowPosition::class.java)
    )

    fun initial(type: ShadowStrategyType, initialKrw: Double): ShadowPortfolioEntity = ShadowPortfolioEntity(
        type.name,
        initialKrw,
        initialKrw,
        initialKrw,
        "[]"
    )

    /**
     * Null or malformed JSON yields an empty list, so the portfolio then acts as if it holds no
     * positions, while its cash is unchanged.
     */
    fun positions(entity: ShadowPortfolioEntity): List<ShadowPosition> = runCatching {
        positionAdapter.fromJson(entity.positionsJson).orEmpty()
    }.getOrDefault(emptyList())

    fun step(
        entity: ShadowPortfolioEntity,
        signals: List<StrategySignalModel>,
        now: Long,
        baseSettings: TradingSettings = TradingSettings(),
        aiProposal: RecommendationProposal? = null,
        regime: String = "UNKNOWN"
    ): ShadowStepResult {
        // A stored strategy name that no enum value matches falls back to CURRENT.
        val type = runCatching { ShadowStrategyType.valueOf(entity.strategy) }.getOrDefault(ShadowStrategyType.CURRENT)
        val scoreOffset = when (type) {
            ShadowStrategyType.AGGRESSIVE -> -10.0
            ShadowStrategyType.CONSERVATIVE -> 10.0
            ShadowStrategyType.AI_RECOMMENDED -> aiProposal?.scoreThresholdDelta ?: 0.0
            ShadowStrategyType.CURRENT -> 0.0
        }
        // For example, a base threshold of 60 gives 50 for AGGRESSIVE and 70 for CONSERVATIVE,
        // clamped to 0–100.
        val threshold = (baseSettings.scoreThreshold + scoreOffset).coerceIn(0.0, 100.0)
        val maxPositions = when (type) {
            ShadowStrategyType.AGGRESSIVE -> (baseSettings.maxPositions + 2).coerceAtMost(50)
            ShadowStrategyType.CONSERVATIVE -> (baseSettings.maxPositions - 1).coerceAtLeast(1)
            ShadowStrategyType.AI_RECOMMENDED -> (baseSettings.maxPositions + (aiProposal?.maxPositionsDelta ?: 0)).coerceIn(1, 50)
            else -> baseSettings.maxPositions
        }
        val stopLoss = when (type) {
            // Stop-loss values are negative percents, so raising them to at least -2.0 tightens
            // the exit: a base of -5 becomes -2.
            ShadowStrategyType.CONSERVATIVE -> baseSettings.stopLossPercent.coerceAtLeast(-2.0)
            ShadowStrategyType.AI_RECOMMENDED -> (baseSettings.stopLossPercent + (aiProposal?.stopLossDelta ?: 0.0)).coerceIn(-80.0, -0.1)
            else -> baseSettings.stopLossPercent
        }
        val takeProfit = when (type) {
            ShadowStrategyType.AGGRESSIVE -> baseSettings.takeProfitPercent + 2.0
            ShadowStrategyType.CONSERVATIVE -> baseSettings.takeProfitPercent.coerceAtMost(5.0)
            ShadowStrategyType.AI_RECOMMENDED -> (baseSettings.takeProfitPercent + (aiProposal?.takeProfitDelta ?: 0.0)).coerceAtLeast(0.1)
            else -> baseSettings.takeProfitPercent
        }
        val currentPositions = positions(entity).toMutableList()
        var cash = entity.cash
        var realized = entity.realizedPnl
        var wins = entity.winCount
        var losses = entity.lossCount
        var grossProfit = entity.grossProfit
        var grossLoss = entity.grossLoss
        var consecutiveLosses = entity.consecutiveLosses
        var holdingMinutes = entity.totalHoldingMinutes
        val trades = mutableListOf<ShadowTradeEntity>()
        // The loop runs over a copy because sold positions are removed from currentPositions
        // inside it. A position with no matching signal, or with a non-positive price, is held
        // unchanged.
        currentPositions.toList().forEach { position ->
            val signal = signals.firstOrNull { it.market == position.market } ?: return@forEach
            val price = signal.currentPrice
            if (price <= 0) return@forEach
            val returnPercent = (price / position.avgPrice - 1.0) * 100.0
            // A position also exits when its score falls more than 20 below the threshold: with a
            // threshold of 60, any score under 40 triggers a sale.
            val shouldSell = returnPercent <= stopLoss || returnPercent >= takeProfit || signal.score < threshold - 20.0
            if (!shouldSell) return@forEach
            val proceeds = position.quantity * price * (1.0 - FEE_RATE)
            // The cost is the cash paid at entry, buy fee included, so both fees count. Selling
            // at the entry price gives about -0.5%.
            val cost = position.quantity * position.avgPrice / (1.0 - FEE_RATE)
            // An avgPrice of zero gives a rate of 0, so no division by a zero cost happens.
            val exitReturnPercent = if (position.avgPrice > 0) (proceeds / cost - 1.0) * 100.0 else 0.0
            cash += proceeds
            realized += proceeds - cost
            // A return of exactly 0 counts as a loss. grossProfit and grossLoss add up percents,
            // not KRW.
            if (exitReturnPercent > 0) { wins += 1; grossProfit += exitReturnPercent; consecutiveLosses = 0 } else { losses += 1; grossLoss += abs(exitReturnPercent); consecutiveLosses += 1 }
            // The minutes are floored, and a clock that runs backwards gives 0.
            val minutes = ((now - position.openedAt).coerceAtLeast(0L) / 60_000L)
            holdingMinutes += minutes
            currentPositions.remove(position)
            trades += ShadowTradeEntity(strategy = type.name, time = now, market = position.market, side = "SELL", amount = proceeds, quantity = position.quantity, price = price, pnlRate = exitReturnPercent, holdingMinutes = minutes, reason = "SHADOW_EXIT", regime = regime)
        }
        // Only the highest-scoring eligible signal is bought, at most one per step. A market sold
        // above is no longer in currentPositions, so the same step can buy it again.
        val buy = signals
            .filter { it.currentPrice > 0.0 && it.score >= threshold && currentPositions.none { p -> p.market == it.market } }
            .maxByOrNull { it.score }
        if (buy != null && currentPositions.size < maxPositions && cash > 1_000.0) {
            // The budget is 20% of cash, at least 1,000 and at most all cash: 3,000 cash gives
            // 1,000, and 10,000 gives 2,000.
            val budget = (cash * 0.20).coerceAtLeast(1_000.0).coerceAtMost(cash)
            // The fee comes out of the budget: 2,000 at price 100 buys 19.95 units. The exit cost
            // formula, 19.95 × 100 / 0.9975, recovers exactly 2,000.
            val quantity = budget * (1.0 - FEE_RATE) / buy.currentPrice
            if (!quantity.isInfinite() && !quantity.isNaN() && quantity > 0) {
                cash -= budget
                currentPositions += ShadowPosition(buy.market, quantity, buy.currentPrice, now)
                trades += ShadowTradeEntity(strategy = type.name, time = now, market = buy.market, side = "BUY", amount = budget, quantity = quantity, price = buy.currentPrice, pnlRate = 0.0, holdingMinutes = 0, reason = "SHADOW_ENTRY", regime = regime)
            }
        }
        // Positions without a current signal are valued at their entry price.
        val marketValue = currentPositions.sumOf { p -> p.quantity * (signals.firstOrNull { it.market == p.market }?.currentPrice ?: p.avgPrice) }
        val equity = cash + marketValue
        val highest = max(entity.peakEquity, equity)
        // The drawdown keeps the most negative percent seen: a peak of 1,100,000 with equity of
        // 990,000 gives -10.
        val drawdown = min(entity.maxDrawdownPercent, (if (highest > 0) (equity / highest - 1.0) * 100.0 else 0.0))
        // tradeCount counts only SELL trades, that is, closed round trips.
        val updated = entity.copy(cash = cash, equity = equity, positionsJson = positionAdapter.toJson(currentPositions), tradeCount = entity.tradeCount + trades.count { it.side == "SELL" }, winCount = wins, lossCount = losses, grossProfit = grossProfit, grossLoss = grossLoss, realizedPnl = realized, peakEquity = highest, maxDrawdownPercent = drawdown, consecutiveLosses = consecutiveLosses, totalHoldingMinutes = holdingMinutes, updatedAt = now)
        return ShadowStepResult(updated, trades)
    }

    fun riskAdjustedScore(entity: ShadowPortfolioEntity, minimumSamples: Int = 10): Double {
        // Portfolios below the sample size score negative infinity, so they rank below every
        // scored portfolio.
        if (entity.tradeCount < minimumSamples) return Double.NEGATIVE_INFINITY
        // With profit but no losses, the profit factor is set to 10. The formula caps it at 5
        // anyway.
        val profitFactor = if (entity.grossLoss > 0.0) (entity.grossProfit / entity.grossLoss) else if (entity.grossProfit > 0.0) 10.0 else 0.0
        // avgPnl is the mean percent result per closed trade.
        val avgPnl = if (entity.tradeCount > 0) (entity.grossProfit - entity.grossLoss) / entity.tradeCount else 0.0
        // For example, a return of 5, profit factor 2, avgPnl 1, drawdown -4 and 1 consecutive
        // loss give 1.75 + 24 + 2 - 3.2 - 1.5 = 23.05.
        return entity.returnPercent * 0.35 + profitFactor.coerceAtMost(5.0) * 12.0 + avgPnl * 2.0 - abs(entity.maxDrawdownPercent) * 0.80 - entity.consecutiveLosses * 1.5
    }
}
