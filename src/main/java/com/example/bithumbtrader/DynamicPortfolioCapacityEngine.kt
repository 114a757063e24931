/*
 * Decides whether one more position may be opened and how large its order may be, judging open
 * risk, cash reserve, position count and correlated exposure, without placing any order.
 * evaluateSnapshot computes portfolio-wide figures and a first availability verdict;
 * canOpenAdditionalPosition builds on that snapshot, clips the candidate order, then runs its own
 * ordered rule chain. Each position's risk is its cost basis (quantity × avgPrice) times the
 * absolute value of the single settings stop-loss percent. In every chain the first matching
 * branch supplies the block reason code.
 */
package com.example.bithumbtrader

/**
 * 포트폴리오 리스크(Heat), 현금 비중, 보유 종목 수를 기준으로
 * 추가 포지션 진입 가능 여부와 허용 주문 금액을 판단한다.
 *
 * 이 엔진은 실제 주문을 보내지 않는다.
 */
object DynamicPortfolioCapacityEngine {

    /**
     * Markets treated as one correlated cluster; only a candidate from this set gets its cluster
     * exposure recomputed and checked against the 65% rule.
     */
    private val majorBtcCluster = setOf(
        "KRW-BTC", "KRW-ETH", "KRW-SOL", "KRW-XRP", "KRW-ADA", "KRW-AVAX"
    )

    fun positionRiskKrw(positionValueKrw: Double, stopLossPercent: Double): Double {
        // Negative position values count as zero and the stop-loss sign is ignored, e.g. 1,000,000
        // KRW at -3% gives 30,000 KRW of risk.
        return positionValueKrw.coerceAtLeast(0.0) * kotlin.math.abs(stopLossPercent) / 100.0
    }

    fun portfolioHeatKrw(
        positions: List<PositionModel>,
        stopLossPercent: Double
    ): Double = positions.sumOf { position ->
        positionRiskKrw(position.quantity * position.avgPrice, stopLossPercent)
    }

    /**
     * Zero or negative equity yields 0%, so heat-percent rules cannot block when there is no
     * equity.
     */
    fun portfolioHeatPercent(openRiskKrw: Double, totalEquityKrw: Double): Double {
        return if (totalEquityKrw > 0.0) {
            (openRiskKrw / totalEquityKrw * 100.0).coerceAtLeast(0.0)
        } else 0.0
    }

    fun minimumViableOrderKrw(settings: TradingSettings): Double {
        val configured = settings.minimumViableOrderKrw.coerceAtLeast(0.0)
        // The cost floor is net profit × coverage multiple (at least 1) × 40, e.g. 500 × 2 × 40 =
        // 40,000 KRW; the result is never below 1,000 KRW or the configured minimum.
        val costFloor = settings.absoluteMinimumNetProfitKrw *
            settings.minimumCostCoverageMultiple.coerceAtLeast(1.0) * 40.0
        return maxOf(
            configured,
            costFloor.coerceAtLeast(1_000.0)
        )
    }

    fun evaluateSnapshot(
        settings: TradingSettings,
        positions: List<PositionModel>,
        totalEquityKrw: Double,
        availableCashKrw: Double,
        heat: PortfolioHeatSnapshot
    ): DynamicPortfolioCapacitySnapshot {
        val equity = totalEquityKrw.coerceAtLeast(0.0)
        val openRisk = portfolioHeatKrw(positions, settings.stopLossPercent)
        val openRiskPct = portfolioHeatPercent(openRisk, equity)
        // The configured limit is clamped to 1–20%, and this clamped value is what later checks
        // compare against.
        val maxOpenRiskPct = settings.maxOpenRiskPercent.coerceIn(1.0, 20.0)
        val remainingRiskPct = (maxOpenRiskPct - openRiskPct).coerceAtLeast(0.0)
        val remainingRiskKrw = equity * remainingRiskPct / 100.0
        // The reserve is the configured percentage of clamped equity and is not itself clamped.
        val reserve = equity * settings.minKrwCashPercent / 100.0
        val hardCap = settings.maxPositionsHardCap.coerceIn(1, 50)
        val minOrder = minimumViableOrderKrw(settings)

        // Branches are checked in order, so the position cap wins over heat, which wins over cash
        // when several apply.
        val state = when {
            positions.size >= hardCap -> Triple(false, "HARD_EMERGENCY_POSITION_CAP", "하드캡 ${positions.size}/$hardCap")
            heat.level == PortfolioHeatLevel.CRITICAL || heat.multiplier <= 0.0 ->
                Triple(false, "PORTFOLIO_HEAT_LIMIT", "Portfolio Heat CRITICAL")
            openRiskPct >= maxOpenRiskPct ->
                Triple(false, "PORTFOLIO_HEAT_LIMIT", "Open risk ${"%.2f".format(openRiskPct)}% ≥ ${"%.2f".format(maxOpenRiskPct)}%")
            // Blocks unless one minimum order still leaves the reserve intact, e.g. reserve
            // 100,000, minimum 40,000 and cash 130,000 leave 90,000, which is blocked.
            availableCashKrw - minOrder < reserve ->
                Triple(false, "CASH_RESERVE_LIMIT", "현금 여유 부족 (reserve ${"%.0f".format(reserve)})")
            availableCashKrw < minOrder ->
                Triple(false, "CASH_RESERVE_LIMIT", "가용 현금 < 최소주문")
            else ->
                Triple(true, "AVAILABLE", "추가 진입 가능")
        }
        return DynamicPortfolioCapacitySnapshot(
            positionCount = positions.size,
            portfolioHeatKrw = openRisk,
            portfolioHeatPercent = openRiskPct,
            maxOpenRiskPercent = maxOpenRiskPct,
            remainingRiskBudgetPercent = remainingRiskPct,
            remainingRiskBudgetKrw = remainingRiskKrw,
            availableCashKrw = availableCashKrw,
            cashReserveKrw = reserve,
            projectedCashPercent = if (equity > 0.0) availableCashKrw / equity * 100.0 else 0.0,
            correlatedExposurePercent = heat.correlatedExposurePercent,
            hardCap = hardCap,
            minimumViableOrderKrw = minOrder,
            additionalEntryAvailable = state.first,
            blockReasonCode = state.second,
            detail = state.third
        )
    }

    /**
     * 후보 주문에 대해 추가 포지션 진입 허용 여부와 실제 허용 주문 금액을 계산한다.
     */
    fun canOpenAdditionalPosition(
        settings: TradingSettings,
        positions: List<PositionModel>,
        totalEquityKrw: Double,
        availableCashKrw: Double,
        candidateOrderKrw: Double,
        candidateMarket: String,
        heat: PortfolioHeatSnapshot,
        netProfitAfterCostPassed: Boolean = true
    ): DynamicPortfolioCapacityDecision {
        val snapshot = evaluateSnapshot(settings, positions, totalEquityKrw, availableCashKrw, heat)
        val equity = totalEquityKrw.coerceAtLeast(0.0)
        val stopLossAbsPercent = kotlin.math.abs(settings.stopLossPercent)
        val minOrder = snapshot.minimumViableOrderKrw
        val hardCap = snapshot.hardCap

        // 잔여 리스크 예산과 가용 현금을 먼저 적용하여 실제 허용 주문 금액을 확정한다.
        val maxOrderByRiskBudget = if (stopLossAbsPercent > 0.0) {
            snapshot.remainingRiskBudgetKrw / (stopLossAbsPercent / 100.0)
        } else candidateOrderKrw
        // The sized order is the smallest of candidate, risk-budget limit and cash, each floored
        // at zero.
        val allowedOrderKrw = minOf(
            candidateOrderKrw.coerceAtLeast(0.0),
            maxOrderByRiskBudget.coerceAtLeast(0.0),
            availableCashKrw.coerceAtLeast(0.0)
        )
        val candidateRiskKrw = positionRiskKrw(allowedOrderKrw, settings.stopLossPercent)
        // Projected heat adds the risk of the clipped order, not of the raw candidate amount.
        val projectedOpenRiskPct = portfolioHeatPercent(snapshot.portfolioHeatKrw + candidateRiskKrw, equity)
        val projectedCashAfter = availableCashKrw - allowedOrderKrw
        val projectedCashRatioPct = if (equity > 0.0) projectedCashAfter / equity * 100.0 else 0.0
        // Cluster exposure uses cost basis (quantity × avgPrice) plus the clipped order. Other
        // markets reuse the heat value, which only the CORRELATED_PORTFOLIO_HEAT rule reads, and only for cluster markets.
        val correlatedAfterPct = if (candidateMarket in majorBtcCluster) {
            val clusterExposureKrw = positions.filter { it.market in majorBtcCluster }
                .sumOf { it.quantity * it.avgPrice } + allowedOrderKrw
            if (equity > 0.0) clusterExposureKrw / equity * 100.0 else 0.0
        } else {
            heat.correlatedExposurePercent
        }

        val result = when {
            // With dynamic capacity disabled only the plain maxPositions count is checked; all
            // later rules are skipped, yet sizedOrderKrw is still the clipped amount.
            !settings.dynamicPortfolioCapacityEnabled -> {
                if (positions.size >= settings.maxPositions) {
                    Triple(false, "POSITION_LIMIT", "최대 보유 종목 초과 (${positions.size}/${settings.maxPositions})")
                } else {
                    Triple(true, "AVAILABLE", "OK")
                }
            }
            positions.size >= hardCap ->
                Triple(false, "HARD_EMERGENCY_POSITION_CAP", "HARD_EMERGENCY_POSITION_CAP (${positions.size}/$hardCap)")
            !netProfitAfterCostPassed ->
                Triple(
                    false,
                    "NET_PROFIT_TOO_SMALL",
                    "NET_PROFIT_AFTER_COST 미통과 — 소액 분산 주문 차단"
                )
            // Both the clipped and the raw amount must reach the minimum, so clipping below the
            // minimum blocks the entry instead of shrinking it.
            allowedOrderKrw < minOrder || candidateOrderKrw < minOrder ->
                Triple(false, "MINIMUM_VIABLE_ORDER",
                    "MINIMUM_VIABLE_ORDER (주문 ${"%.0f".format(candidateOrderKrw)} < 최소 ${"%.0f".format(minOrder)})")
            // Cash after the order must satisfy both the absolute reserve and the percentage
            // ratio.
            projectedCashAfter < snapshot.cashReserveKrw ||
                projectedCashRatioPct < settings.minKrwCashPercent ->
                Triple(false, "CASH_RESERVE_LIMIT", "CASH_RESERVE_LIMIT (예상 현금비중 ${"%.1f".format(projectedCashRatioPct)}%)")
            heat.level == PortfolioHeatLevel.CRITICAL || heat.multiplier <= 0.0 ->
                Triple(false, "PORTFOLIO_HEAT_LIMIT", "PORTFOLIO_HEAT_LIMIT (현재 Heat CRITICAL)")
            projectedOpenRiskPct >= snapshot.maxOpenRiskPercent ->
                Triple(false, "PORTFOLIO_HEAT_LIMIT", "PORTFOLIO_HEAT_LIMIT (예상 open risk ${"%.2f".format(projectedOpenRiskPct)}% ≥ ${"%.2f".format(snapshot.maxOpenRiskPercent)}%)")
            candidateMarket in majorBtcCluster && correlatedAfterPct >= 65.0 ->
                Triple(false, "CORRELATED_PORTFOLIO_HEAT", "CORRELATED_PORTFOLIO_HEAT (상관 군집 ${"%.1f".format(correlatedAfterPct)}%)")
            allowedOrderKrw <= 0.0 ->
                Triple(false, "PORTFOLIO_HEAT_LIMIT", "PORTFOLIO_HEAT_LIMIT (잔여 Risk Budget 없음)")
            else ->
                Triple(
                    true,
                    "AVAILABLE",
                    "DYNAMIC_CAPACITY_PASS (보유 ${positions.size} · Heat ${"%.2f".format(projectedOpenRiskPct)}% · 주문 ${"%.0f".format(allowedOrderKrw)})"
                )
        }

        // The returned snapshot keeps the portfolio figures but its availability fields reflect
        // this candidate's verdict, not evaluateSnapshot's.
        val updatedSnapshot = snapshot.copy(additionalEntryAvailable = result.first, blockReasonCode = result.second, detail = result.third)
        return DynamicPortfolioCapacityDecision(
            allowed = result.first,
            reasonCode = result.second,
            reason = result.third,
            snapshot = updatedSnapshot,
            sizedOrderKrw = if (result.first) allowedOrderKrw else 0.0,
            candidateRiskKrw = candidateRiskKrw,
            projectedHeatPercent = projectedOpenRiskPct
        )
    }
}
