/*
 * Simulates scalping trades on a shadow account: step may close the open position, may then open
 * one, and returns a copy with equity, peak and drawdown recomputed. The account holds at most one
 * position, and each returned account should be passed into the next step.
 */
package com.example.bithumbtrader

/** 최소·최대 보유시간과 모멘텀/체결 상태에 따라 진입·청산하는 가상체결 엔진. */
object ScalpingShadowEngine {
    /**
     * Percent rates used on exit and for the entry fee; the entry math hard-codes the same rates
     * as 0.9975 and 1.001.
     */
    private const val FEE_PERCENT = 0.25
    private const val SLIPPAGE_PERCENT = 0.10

    fun initial(initialValue: Double): ScalpingShadowAccountEntity =
        ScalpingShadowAccountEntity(
            initialValue = initialValue,
            cash = initialValue,
            equity = initialValue,
            peakEquity = initialValue
        )

    fun step(
        account: ScalpingShadowAccountEntity,
        signal: StrategySignalModel?,
        now: Long,
        minimumHoldingSeconds: Long = 30L,
        maximumHoldingSeconds: Long = 300L
    ): ScalpingShadowAccountEntity {
        // A missing signal or a non-positive price returns the input unchanged, so updatedAt is
        // not advanced either.
        if (signal == null || signal.currentPrice <= 0.0) return account
        var cash = account.cash
        var tradeCount = account.tradeCount
        var winCount = account.winCount
        var grossProfit = account.grossProfit
        var grossLoss = account.grossLoss
        var realizedPnl = account.realizedPnl
        var totalFees = account.totalFees
        var totalSlippage = account.totalSlippage
        var totalHoldingSeconds = account.totalHoldingSeconds
        var positionMarket = account.positionMarket
        var positionPrice = account.positionPrice
        var positionAmount = account.positionAmount
        var positionOpenedAt = account.positionOpenedAt

        if (positionMarket != null && positionMarket == signal.market) {
            // Timestamps are milliseconds and the division floors, so 29,999 ms counts as 29 s,
            // and a clock going backwards reads as 0 s.
            val holdingSeconds = ((now - positionOpenedAt).coerceAtLeast(0L)) / 1_000L
            val timeOut = holdingSeconds >= maximumHoldingSeconds
            // Momentum and execution exits wait out the minimum hold; only the timeout ignores it.
            val momentumOut = holdingSeconds >= minimumHoldingSeconds
                && signal.microMomentumState in setOf("DECELERATING", "REVERSING")
            val executionOut = holdingSeconds >= minimumHoldingSeconds
                && signal.scalpExecutionState in setOf("CHASE_RISK", "TOO_LATE")
            val shouldExit = timeOut || momentumOut || executionOut
            if (shouldExit) {
                // Example, continuing the entry below: 1.99301 units sold at 10,100 give gross
                // 20,129.37, fee 50.32, slippage 20.13, net 20,058.92, pnl 58.92, about +0.29%.
                val gross = positionAmount * signal.currentPrice
                val fee = gross * FEE_PERCENT / 100.0
                val slippage = gross * SLIPPAGE_PERCENT / 100.0
                val net = gross - fee - slippage
                // Entry value includes the entry fee: it equals the whole order.
                val entryValue = positionAmount * positionPrice / 0.9975
                val pnl = net - entryValue
                val pnlPercent = if (entryValue > 0) pnl / entryValue * 100.0 else 0.0
                cash += net
                tradeCount++
                if (pnlPercent > 0.0) { winCount++; grossProfit += pnlPercent } else grossLoss += kotlin.math.abs(pnlPercent)
                realizedPnl += pnl
                totalFees += fee
                totalSlippage += slippage
                totalHoldingSeconds += holdingSeconds
                // Clearing the position lets the entry block below reopen within the same step.
                positionMarket = null
                positionPrice = 0.0
                positionAmount = 0.0
                positionOpenedAt = 0L
            }
        }

        // While a position in another market is open, this signal neither exits nor enters.
        if (positionMarket == null && signal.scalpEntryAllowed && signal.status == CandidateStatus.BUY_READY) {
            // Each entry commits 20% of cash and needs more than 1,000. Example: cash 100,000 and
            // price 10,000 give order 20,000, effective price 10,010, amount 19,950 / 10,010 ≈
            // 1.99301, fee 50, slippage ≈ 19.93.
            val order = (cash * 0.20).coerceAtMost(cash)
            if (order > 1_000.0) {
                cash -= order
                // 진입가는 0.1% 슬리피지를, 수량은 0.25% 수수료를 반영한다.
                val effectivePrice = signal.currentPrice * 1.001
                positionMarket = signal.market
                positionPrice = effectivePrice
                positionAmount = 0.9975 * order / effectivePrice
                totalFees += order * FEE_PERCENT / 100.0
                totalSlippage += positionAmount * (effectivePrice - signal.currentPrice)
                positionOpenedAt = now
            }
        }

        // A position in another market is valued at its entry price in this step's equity.
        val holdingValue = if (positionMarket == signal.market) positionAmount * signal.currentPrice else positionAmount * positionPrice
        val equity = cash + holdingValue
        val peak = maxOf(account.peakEquity, equity)
        // Drawdown is zero or a negative percent from the running peak, e.g. peak 100,000 and
        // equity 95,000 give -5; the lowest value seen is kept as maxDrawdownPercent.
        val drawdown = if (peak > 0.0) (equity / peak - 1.0) * 100.0 else 0.0
        return account.copy(
            cash = cash,
            equity = equity,
            positionMarket = positionMarket,
            positionPrice = positionPrice,
            positionAmount = positionAmount,
            positionOpenedAt = positionOpenedAt,
            tradeCount = tradeCount,
            winCount = winCount,
            grossProfit = grossProfit,
            grossLoss = grossLoss,
            realizedPnl = realizedPnl,
            peakEquity = peak,
            maxDrawdownPercent = minOf(account.maxDrawdownPercent, drawdown),
            totalFees = totalFees,
            totalSlippage = totalSlippage,
            totalHoldingSeconds = totalHoldingSeconds,
            updatedAt = now
        )
    }
}
