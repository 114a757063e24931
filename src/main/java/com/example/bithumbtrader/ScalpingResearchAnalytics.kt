/*
 * Condenses scalping execution diagnostic rows and an optional shadow account into one
 * ScalpingResearchStats record. Rows are split by whether they carry a trade id. Entered rows feed
 * a confidence calibration check and, through StrategyPerformanceEngine.fromPnlRates, the inputs
 * to ScalpingValidationPolicy.validate, whose pass flag picks the model status. Shadow metrics
 * come only from the shadow entity and use the same formulas whether or not rows exist.
 */
package com.example.bithumbtrader

object ScalpingResearchAnalytics {
    fun summarize(rows: List<ScalpingExecutionDiagnosticEntity>, shadow: ScalpingShadowAccountEntity? = null): ScalpingResearchStats {
        // With no rows, only the shadow fields are filled and every other stat keeps its default.
        // Each shadow ratio falls back to 0.0 when its divisor is not positive.
        if (rows.isEmpty()) {
            return ScalpingResearchStats(
                shadowTradeCount = shadow?.tradeCount ?: 0,
                shadowWinRate = if (shadow != null && shadow.tradeCount > 0) shadow.winCount.toDouble() / shadow.tradeCount else 0.0,
                shadowProfitFactor = if (shadow != null && shadow.grossLoss > 0.0) shadow.grossProfit / shadow.grossLoss else 0.0,
                shadowExpectancy = if (shadow != null && shadow.tradeCount > 0) shadow.realizedPnl / shadow.tradeCount else 0.0,
                shadowMaxDrawdown = shadow?.maxDrawdownPercent ?: 0.0,
                shadowReturnPercent = if (shadow != null && shadow.initialValue > 0.0) (shadow.equity / shadow.initialValue - 1.0) * 100.0 else 0.0,
                shadowFees = shadow?.totalFees ?: 0.0, shadowSlippage = shadow?.totalSlippage ?: 0.0
            )
        }
        val entered = rows.filter { it.tradeId != null }
        // Rows with no trade id whose state is ENTER_NOW are not counted as rejected. A row can
        // count as both rejected and waited.
        val rejected = rows.count { it.tradeId == null && it.state !in setOf("ENTER_NOW") }
        val waited = rows.count { it.state in setOf("WAIT", "WAIT_PULLBACK", "WAIT_RETEST", "WAIT_REACCELERATION") }
        val outcomes = rows.mapNotNull { it.outcome }
        val confident = entered.filter { it.executionConfidence >= 80.0 }
        // A row counts as a win only if first5mReturn, or else netPnl, is above zero. A row where
        // both are null counts as a loss.
        val confidentWins = confident.count { (it.first5mReturn ?: it.netPnl ?: 0.0) > 0.0 }
        // For example, 12 wins out of 25 confident trades is 0.48, which gives OVERCONFIDENT.
        // Fourteen wins out of 25 is 0.56, which gives CALIBRATED. Fewer than 20 confident trades
        // always gives INSUFFICIENT_SAMPLE.
        val calibration = when {
            confident.size < 20 -> "INSUFFICIENT_SAMPLE"
            confidentWins.toDouble() / confident.size < 0.55 -> "OVERCONFIDENT"
            else -> "CALIBRATED"
        }
        // The win rate divides by all entered rows. The PnL list drops rows where both returns are
        // null, so the two can use different denominators.
        val validation = ScalpingValidationPolicy.validate(
            entered.size,
            if (entered.isEmpty()) 0.0 else entered.count { (it.first5mReturn ?: it.netPnl ?: 0.0) > 0.0 }.toDouble() / entered.size,
            StrategyPerformanceEngine.fromPnlRates(entered.mapNotNull { it.first5mReturn ?: it.netPnl }).profitFactor,
            StrategyPerformanceEngine.fromPnlRates(entered.mapNotNull { it.first5mReturn ?: it.netPnl }).expectedReturnPercent,
            StrategyPerformanceEngine.fromPnlRates(entered.mapNotNull { it.first5mReturn ?: it.netPnl }).maxDrawdownPercent
        )
        val modelStatus = if (validation.passed) ScalpingModelStatus.CHALLENGER else ScalpingModelStatus.SHADOW
        // The averages are taken over all rows, entered or not. Because rows is non-empty here,
        // average() never sees an empty list.
        return ScalpingResearchStats(
            totalScalpingCandidates = rows.size, enteredTrades = entered.size, rejectedEntries = rejected,
            waitedEntries = waited, goodEntry = outcomes.count { it == "GOOD_ENTRY" }, falseEntry = outcomes.count { it == "FALSE_ENTRY" },
            goodReject = outcomes.count { it == "GOOD_REJECT" }, falseReject = outcomes.count { it == "FALSE_REJECT" },
            averageExecutionScore = rows.map { it.executionScore }.average(), averageConfidence = rows.map { it.executionConfidence }.average(),
            averageShortNetEdge = rows.map { it.shortNetEdge }.average(), calibrationStatus = calibration,
            modelStatus = modelStatus, shadowTradeCount = shadow?.tradeCount ?: 0,
            shadowWinRate = if (shadow != null && shadow.tradeCount > 0) shadow.winCount.toDouble() / shadow.tradeCount else 0.0,
            shadowProfitFactor = if (shadow != null && shadow.grossLoss > 0.0) shadow.grossProfit / shadow.grossLoss else 0.0,
            shadowExpectancy = if (shadow != null && shadow.tradeCount > 0) shadow.realizedPnl / shadow.tradeCount else 0.0,
            shadowMaxDrawdown = shadow?.maxDrawdownPercent ?: 0.0,
            shadowReturnPercent = if (shadow != null && shadow.initialValue > 0.0) (shadow.equity / shadow.initialValue - 1.0) * 100.0 else 0.0,
            shadowFees = shadow?.totalFees ?: 0.0, shadowSlippage = shadow?.totalSlippage ?: 0.0
        )
    }
}
