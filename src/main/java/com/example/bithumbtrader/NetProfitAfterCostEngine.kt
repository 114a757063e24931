/*
 * Estimates whether a planned trade clears its costs, and summarizes how fees ate into past
 * trades. roundTripCost clamps each fee, slippage, spread and impact input to zero or more, sums
 * them and scales the sum by a safety margin of at least 1. evaluate turns that percentage and the
 * expected gross move into KRW on the planned capital and derives net profit, cost coverage and
 * the cost-to-profit ratio. It then walks an ordered chain of gates, and the first one that fails
 * sets the reason code. ledgerFromTrades works apart from these on stored trades, rebuilding gross
 * PnL as realized PnL plus fees and classifying the result; no state is kept between calls.
 */
package com.example.bithumbtrader

import kotlin.ranges.coerceAtLeast

object NetProfitAfterCostEngine {
    /**
     * Values are in percent units, so 0.25 means 0.25% per side and the round trip is 0.5.
     */
    const val ONE_WAY_FEE_PERCENT = 0.25
    const val ROUND_TRIP_FEE_PERCENT = ONE_WAY_FEE_PERCENT * 2.0
    const val DEFAULT_ONE_WAY_SLIP_PERCENT = 0.10

    /**
     * Fee and slippage count once per side, while spread and impact count once in total. Example
     * with the defaults and a spread of 0.05: 0.25+0.25+0.10+0.10+0.05 = 0.75 raw, and 0.75 × 1.35
     * = 1.0125% expected cost. Clearing a fee flag drops that side's fee to zero.
     */
    fun roundTripCost(
        oneWayFeePercent: Double = ONE_WAY_FEE_PERCENT,
        spreadPercent: Double,
        oneWaySlippagePercent: Double = DEFAULT_ONE_WAY_SLIP_PERCENT,
        marketImpactPercent: Double = 0.0,
        safetyMargin: Double = 1.35,
        includeBuyFee: Boolean = true,
        includeSellFee: Boolean = true
    ): RoundTripCostBreakdown {
        val buyFee = if (includeBuyFee) oneWayFeePercent.coerceAtLeast(0.0) else 0.0
        val sellFee = if (includeSellFee) oneWayFeePercent.coerceAtLeast(0.0) else 0.0
        val buySlip = oneWaySlippagePercent.coerceAtLeast(0.0)
        val sellSlip = oneWaySlippagePercent.coerceAtLeast(0.0)
        val spread = spreadPercent.coerceAtLeast(0.0)
        val impact = marketImpactPercent.coerceAtLeast(0.0)
        val raw = buyFee + sellFee + buySlip + sellSlip + spread + impact
        // A margin below 1 is raised to 1, so the margin can only inflate the cost, never shrink
        // it.
        val effectiveMargin = safetyMargin.coerceAtLeast(1.0)
        return RoundTripCostBreakdown(
            buyFeePercent = buyFee,
            sellFeePercent = sellFee,
            buySlippagePercent = buySlip,
            sellSlippagePercent = sellSlip,
            spreadPercent = spread,
            marketImpactPercent = impact,
            safetyMargin = effectiveMargin,
            totalCostBeforeMarginPercent = raw,
            expectedRoundTripCostPercent = raw * effectiveMargin
        )
    }

    /**
     * Returns the larger of a fixed KRW floor and a percent of the order, with negative inputs
     * clamped to zero. Example: 100,000 KRW at 0.05% gives 50 KRW, which beats a 30 KRW floor.
     */
    fun requiredNetProfitKrw(
        plannedOrderKrw: Double,
        absoluteMinimumNetProfitKrw: Double,
        minimumNetProfitPercentOfOrder: Double
    ): Double {
        val pctFloor = plannedOrderKrw.coerceAtLeast(0.0) * minimumNetProfitPercentOfOrder.coerceAtLeast(0.0) / 100.0
        return maxOf(absoluteMinimumNetProfitKrw.coerceAtLeast(0.0), pctFloor)
    }

    fun evaluate(
        entryPrice: Double,
        plannedCapitalKrw: Double,
        expectedGrossMovePercent: Double,
        spreadPercent: Double,
        oneWaySlippagePercent: Double = DEFAULT_ONE_WAY_SLIP_PERCENT,
        marketImpactPercent: Double = 0.0,
        safetyMargin: Double = 1.35,
        oneWayFeePercent: Double = ONE_WAY_FEE_PERCENT,
        absoluteMinimumNetProfitKrw: Double = 30.0,
        minimumNetProfitPercentOfOrder: Double = 0.05,
        minimumCostCoverageMultiple: Double = 1.5
    ): NetProfitAfterCostDecision {
        // Capital that is non-finite or not positive becomes 0, which later forces
        // NET_PROFIT_DATA_INSUFFICIENT. A non-finite gross move becomes 0.
        val capital = plannedCapitalKrw.takeIf { it.isFinite() && it > 0.0 } ?: 0.0
        val gross = expectedGrossMovePercent.takeIf { it.isFinite() } ?: 0.0
        val cost = roundTripCost(
            oneWayFeePercent = oneWayFeePercent,
            spreadPercent = spreadPercent,
            oneWaySlippagePercent = oneWaySlippagePercent,
            marketImpactPercent = marketImpactPercent,
            safetyMargin = safetyMargin
        )
        // Worked example: capital 100,000, a 3% gross move and a 1.0125% cost give grossKrw 3000,
        // costKrw 1012.5 and net 1987.5. That is a coverage of about 2.96x and a cost-to-profit
        // ratio of about 0.34.
        val grossKrw = capital * gross / 100.0
        val costKrw = capital * cost.expectedRoundTripCostPercent / 100.0
        val netKrw = grossKrw - costKrw
        val netProfitPercent = if (capital > 0.0) (netKrw / capital) * 100.0 else 0.0
        // Cost-to-Profit = 총비용 / 기대 실현 수익이다.
        val costToProfitRatio = when {
            grossKrw > 0.0 -> costKrw / grossKrw
            costKrw > 0.0 -> Double.POSITIVE_INFINITY
            else -> 0.0
        }
        // Coverage is gross KRW per KRW of cost. Zero cost with a positive gross is infinite, and
        // the result reports it as 0.0.
        val costCoverage = when {
            costKrw <= 0.0 && grossKrw > 0.0 -> Double.POSITIVE_INFINITY
            costKrw <= 0.0 -> 0.0
            else -> grossKrw / costKrw
        }
        // Break-even raises the entry price by the full expected cost percent; an invalid entry
        // price gives 0.
        val expectedBreakEven = if (entryPrice.isFinite() && entryPrice > 0.0) {
            entryPrice * (1.0 + cost.expectedRoundTripCostPercent / 100.0)
        } else 0.0
        val requiredNetProfitKrw = requiredNetProfitKrw(
            plannedOrderKrw = capital,
            absoluteMinimumNetProfitKrw = absoluteMinimumNetProfitKrw,
            minimumNetProfitPercentOfOrder = minimumNetProfitPercentOfOrder
        )
        // The coverage multiple is never below 1, so gross must at least match cost.
        val coverageFloor = minimumCostCoverageMultiple.coerceAtLeast(1.0)
        // Gates are checked in order and only the first match is reported. Both the
        // non-positive-net gate and the minimum-profit gate use NET_PROFIT_TOO_SMALL, and only the
        // reason text tells them apart.
        val decision = when {
            !(gross.isFinite()) || !costKrw.isFinite() || capital <= 0.0 || entryPrice <= 0.0 ->
                Triple(false, "NET_PROFIT_DATA_INSUFFICIENT", "NET_PROFIT_DATA_INSUFFICIENT (진입가/자본/기대수익 부족)")
            netKrw <= 0.0 ->
                Triple(
                    false,
                    "NET_PROFIT_TOO_SMALL",
                    "NET_PROFIT_TOO_SMALL (예상 순이익 ${"%.0f".format(netKrw)}원 ≤ 0 · Gross ${"%.0f".format(grossKrw)} · Cost ${"%.0f".format(costKrw)})"
                )
            costCoverage < coverageFloor ->
                Triple(
                    false,
                    "COST_COVERAGE_TOO_LOW",
                    "COST_COVERAGE_TOO_LOW (coverage ${"%.2f".format(costCoverage)}x < ${"%.2f".format(coverageFloor)}x)"
                )
            // With the default coverage floor of 1.5, any ratio above 0.67 already means coverage
            // below 1.5, so the earlier gate fails first. This gate decides only when the floor is
            // set below about 1.49.
            grossKrw > 0.0 && costToProfitRatio > 0.67 ->
                Triple(
                    false,
                    "COST_TO_PROFIT_TOO_HIGH",
                    "COST_TO_PROFIT_TOO_HIGH (비용비중 ${"%.1f".format(costToProfitRatio * 100.0)}% > 67%)"
                )
            netKrw < requiredNetProfitKrw ->
                Triple(
                    false,
                    "NET_PROFIT_TOO_SMALL",
                    "NET_PROFIT_TOO_SMALL (순이익 ${"%.0f".format(netKrw)}원 < 최소 ${"%.0f".format(requiredNetProfitKrw)}원)"
                )
            else -> Triple(
                true,
                "NET_PROFIT_PASS",
                "NET_PROFIT_PASS (순이익 ${"%.0f".format(netKrw)}원 · coverage ${"%.2f".format(costCoverage)}x · 비용비중 ${"%.1f".format(costToProfitRatio * 100.0)}%)"
            )
        }
        return NetProfitAfterCostDecision(
            allowed = decision.first,
            reasonCode = decision.second,
            reason = decision.third,
            expectedNetProfitKrw = netKrw,
            expectedNetProfitPercent = netProfitPercent,
            expectedRoundTripCostPercent = cost.expectedRoundTripCostPercent,
            expectedRoundTripCostKrw = costKrw,
            expectedGrossMovePercent = gross,
            expectedGrossProfitKrw = grossKrw,
            costToGrossProfitRatio = if (costToProfitRatio.isFinite()) costToProfitRatio else 99.0,
            costCoverageMultiple = if (costCoverage.isFinite()) costCoverage else 0.0,
            breakEvenPrice = expectedBreakEven,
            requiredNetProfitKrw = requiredNetProfitKrw,
            cost = cost
        )
    }

    /** 거래 목록에서 순이익 원장을 계산한다. 거래 삭제는 하지 않는다. */
    fun ledgerFromTrades(
        trades: List<TradeEntity>,
        windowMs: Long = Long.MAX_VALUE,
        nowMs: Long = System.currentTimeMillis()
    ): TradingCostLedgerSnapshot {
        // With the default window every trade is kept. Otherwise a trade counts when its time is
        // at most windowMs before nowMs, and this includes trades stamped later than nowMs.
        val scope = trades.filter { windowMs == Long.MAX_VALUE || nowMs - it.time <= windowMs }
        val sells = scope.filter { it.side.equals("SELL", ignoreCase = true) }
        // Fees are summed over every trade in scope, buys included, but PnL comes only from sells,
        // so gross = net + fees charges buy fees to the sells.
        val totalFees = scope.sumOf { it.fee.takeIf { v -> v.isFinite() } ?: 0.0 }
        val netPnl = sells.sumOf { it.realizedPnl.takeIf { v -> v.isFinite() } ?: 0.0 }
        val grossPnl = netPnl + totalFees
        // Counts sells that were gross wins but ended at a net loss or break-even after fees.
        val grossWinNetLoss = sells.count { trade ->
            // 순손익은 이미 수수료 후이므로 gross = net + fee 근사.
            val gross = trade.realizedPnl + trade.fee
            gross > 0.0 && trade.realizedPnl <= 0.0
        }
        // Example: net 700 and fees 300 give a gross of 1000, and both shares are 30%. When gross
        // is not positive, the cost share is 100 if any fee was paid, while the fee drag is 0.
        val costShareOfGross = if (grossPnl > 0.0) totalFees / grossPnl * 100.0 else if (totalFees > 0.0) 100.0 else 0.0
        val feeDragPercent = if (grossPnl > 0.0) totalFees / grossPnl * 100.0 else 0.0
        val overtrading = sells.isNotEmpty() && grossPnl > 0.0 && netPnl <= 0.0
        // Overtrading (gross positive, net not positive) is checked first. A net of exactly zero
        // with zero fees falls through to INSUFFICIENT_DATA.
        val status = when {
            scope.isEmpty() || sells.isEmpty() -> "INSUFFICIENT_DATA"
            overtrading -> "OVERTRADING"
            feeDragPercent >= 40.0 && netPnl > 0.0 -> "FEE_DRAGGED"
            netPnl > 0.0 -> "PROFITABLE_AFTER_COST"
            netPnl < 0.0 && grossPnl > 0.0 -> "FEE_DRAGGED"
            netPnl < 0.0 -> "FEE_DRAGGED"
            else -> "INSUFFICIENT_DATA"
        }
        val warning = when {
            overtrading -> "OVERTRADING_COST_DRAG"
            feeDragPercent >= 40.0 -> "HIGH_FEE_DRAG"
            else -> "NORMAL"
        }
        // tradeCount counts only sells, not every trade in the window.
        return TradingCostLedgerSnapshot(
            tradeCount = sells.size,
            grossPnlKrw = grossPnl,
            totalFeesKrw = totalFees,
            netPnlKrw = netPnl,
            tradingCostSharePercent = costShareOfGross,
            feeDragPercent = feeDragPercent,
            grossWinNetLossCount = grossWinNetLoss,
            status = status,
            overtradingCostDrag = overtrading,
            warning = warning
        )
    }
}
