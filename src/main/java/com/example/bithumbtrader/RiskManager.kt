/*
 * Decides whether a new buy may go ahead and whether a held position should be sold, each answer
 * paired with a reason label. canBuy runs ordered gates: mode, locks, market protections, data
 * freshness, holding and order state, then portfolio capacity, score, spread and sizing limits,
 * and returns the first failing gate's message. shouldSell turns the current price into percent
 * profit and drawdown from the peak, then checks stop loss, take profit, trailing stop and score
 * drop in that order. dailyLossLocked and consecutiveLossLocked compute lock flags of the kind
 * canBuy reads from state.
 */
package com.example.bithumbtrader

import kotlin.math.max

class RiskManager {
    fun canBuy(
        settings: TradingSettings,
        state: DashboardState,
        signal: StrategySignalModel,
        orderbook: OrderbookModel?,
        holding: Boolean,
        orderInFlight: Boolean,
        orderAmount: Double
    ): Pair<Boolean, String> {
        // Only PAPER and LIVE may buy; any other mode fails before every other gate.
        if (state.mode != TradeMode.PAPER && state.mode != TradeMode.LIVE) return false to "모드 오류"
        if (state.killSwitchEngaged) return false to "킬 스위치 발동 중"
        // Loss locks block LIVE only, so in PAPER both the consecutive and the daily loss flags
        // are ignored here.
        if (state.mode == TradeMode.LIVE && state.consecutiveLossLocked) return false to "연속 손실 한도 도달 (LIVE 차단)"
        if (state.mode == TradeMode.LIVE && state.dailyLossLocked) return false to "일일 손실 한도 도달 (LIVE 차단)"
        if (state.crashProtectionEngaged) return false to "시장 급락 보호 중(신규 진입 차단)"
        if (state.cooldownActive) return false to "쿨다운 모드(급락 이후 대기 중)"
        if (!state.profitProtection.newEntryAllowed) return false to "수익 보호 잠금: 고점 수익 반납"
        if (state.newsResearch.risk.newEntryBlocked) return false to "뉴스 위험 차단: ${state.newsResearch.risk.message}"
        if (state.apiStatus == ConnectionStatus.ERROR) return false to "API 오류"
        // A lastTickerAt of 0 makes the gap huge, so a ticker that never arrived also fails as
        // stale.
        if (System.currentTimeMillis() - state.lastTickerAt > settings.staleTickerMillis) return false to "시세 지연"
        if (holding) return false to "이미 보유"
        if (orderInFlight) return false to "주문 진행 중"
        // Builds one placeholder per held count, splitting coinValue evenly: coinValue 300000 with
        // holdingCount 3 gives three entries of avgPrice 100000 and quantity 1; a negative count
        // is clamped to an empty list.
        val positionsProxy = MutableList(state.holdingCount.coerceAtLeast(0)) { idx ->
            val perPositionValue = if (state.holdingCount > 0) state.coinValue / state.holdingCount else 0.0
            PositionModel(
                market = "HELD-$idx",
                quantity = if (perPositionValue > 0.0) 1.0 else 0.0,
                avgPrice = perPositionValue,
                highestPrice = perPositionValue,
                openedAt = 0L
            )
        }
        // Positions with null or non-positive quantity are dropped; a missing highestPrice falls
        // back to avgPrice, then to 0.
        val serverPositions = state.serverPaperPositions
            .filter { (it.quantity ?: 0.0) > 0.0 }
            .map {
                PositionModel(
                    market = it.market.orEmpty(),
                    quantity = it.quantity ?: 0.0,
                    avgPrice = it.avgPrice ?: 0.0,
                    highestPrice = it.highestPrice ?: it.avgPrice ?: 0.0,
                    openedAt = it.openedAt ?: 0L
                )
            }
        // 서버 포지션이 있으면 그것으로, 없으면 보유 수 기반 추정 포지션으로 신규 진입 용량을 검증한다.
        val positionsForCap = if (serverPositions.isNotEmpty()) serverPositions else positionsProxy
        // 순이익 선검증 게이트.
        // 순이익 값이 시그널에 채워지지 않은(기대값 0, 사유 공백) 경로에서는 게이트를 통과시킨다.
        val netEvaluated = signal.expectedGrossProfitKrw != 0.0 ||
            signal.expectedRoundTripCostKrw != 0.0 ||
            signal.netProfitAfterCostReason.isNotBlank()
        // Passes when the gate is off, when the signal carries no net figures, when the signal's
        // own flag passed, or when expected net profit is positive; the result feeds the capacity
        // engine and is not checked on its own here.
        val netOk = !settings.netProfitAfterCostGateEnabled ||
            !netEvaluated ||
            signal.netProfitAfterCostPassed ||
            signal.expectedNetProfitKrw > 0.0
        // 동적 포트폴리오 용량 엔진으로 추가 포지션 진입 가능 여부를 확인
        val capacityCheck = DynamicPortfolioCapacityEngine.canOpenAdditionalPosition(
            settings = settings,
            positions = positionsForCap,
            totalEquityKrw = state.totalValue,
            availableCashKrw = state.krwBalance,
            candidateOrderKrw = orderAmount,
            candidateMarket = signal.market,
            heat = state.portfolioHeat,
            netProfitAfterCostPassed = netOk
        )
        // A capacity rejection returns the engine's own reason unchanged.
        if (!capacityCheck.allowed) return false to capacityCheck.reason
        if (signal.score < settings.scoreThreshold) return false to "점수 부족"

        // Spread is a percent of ask: ask 1000 and bid 995 give 0.5; a missing orderbook or
        // non-positive ask gives 99, which fails unless maxSpreadPercent is at least 99.
        val spread = if (orderbook != null && orderbook.askPrice > 0.0) {
            ((orderbook.askPrice - orderbook.bidPrice) / orderbook.askPrice) * 100
        } else 99.0
        if (spread > settings.maxSpreadPercent) return false to "스프레드 초과"

        // All three limits are percents of totalValue: with 1,000,000 and maxOrderPercent 10,
        // orders above 100,000 fail; minKrwCashPercent 20 needs 200,000 KRW left after the order.
        val maxOrder = state.totalValue * settings.maxOrderPercent / 100.0
        val maxCoin = state.totalValue * settings.maxAssetPercentPerCoin / 100.0
        val minCash = state.totalValue * settings.minKrwCashPercent / 100.0
        if (orderAmount > maxOrder || orderAmount > maxCoin) return false to "주문금액 한도 초과"
        if (state.krwBalance - orderAmount < minCash) return false to "현금비중 부족"
        // Zero or negative amounts and amounts above the KRW balance are rejected last, after the
        // cap checks.
        if (orderAmount <= 0.0 || state.krwBalance < orderAmount) return false to "잔액 부족"
        return true to "OK"
    }

    fun shouldSell(
        settings: TradingSettings,
        position: PositionModel,
        price: Double,
        signal: StrategySignalModel
    ): Pair<Boolean, String> {
        if (position.avgPrice <= 0.0 || price <= 0.0) return false to "가격 오류"
        // avgPrice 100 and price 103 give pnl 3; a new high makes highest equal price, so trailing
        // is 0.
        val pnl = ((price / position.avgPrice) - 1) * 100
        val highest = max(position.highestPrice, price)
        val peakPnl = ((highest / position.avgPrice) - 1) * 100
        val trailing = ((price / highest) - 1) * 100

        // trailing은 최소 수익 구간 이상에서만 작동
        val trailingArmMinProfit = settings.trailingArmMinProfitPercent.takeIf { it > 0.0 }
            ?: settings.profitProtectionLevel1Percent
        // When trailingArmMinProfitPercent is zero or negative, profitProtectionLevel1Percent
        // becomes the arming level.
        val trailingArmed = peakPnl >= trailingArmMinProfit

        // 매도 직전 순예상 손익(수수료/슬리피지 차감 후) 계산
        val feeRate = settings.paperFeeRate.coerceAtLeast(0.0)
        val slip = settings.paperSlippageRate.coerceAtLeast(0.0)
        // Cost basis is avgPrice times quantity: quantity 1, avg 100, price 101, slip 0.001, fee
        // 0.0025 give gross 100.899, fee about 0.252, net about 0.647.
        val estSellPx = price * (1 - slip)
        val estGross = position.quantity * estSellPx
        val estSellFee = estGross * feeRate
        val costBasis = position.avgPrice * position.quantity
        val estNetKrw = estGross - estSellFee - costBasis

        // The first matching branch wins, so a take-profit hold caused by a non-positive net
        // returns without reaching the trailing stop check.
        return when {
            pnl <= settings.stopLossPercent -> true to "STOP LOSS"
            pnl >= settings.takeProfitPercent -> {
                // 수수료 후 순이익이 0 이하면 익절 매도 보류
                if (estNetKrw <= 0.0) false to "HOLD_NET_TP_INSUFFICIENT" else true to "TAKE PROFIT"
            }
            // Peak 110 and price 106.7 give trailing about -3, selling when trailingStopPercent is
            // 3 or less.
            trailingArmed && trailing <= -settings.trailingStopPercent -> {
                // 손익 양(+)이지만 수수료 후 순이익이 0 이하여도 매도하되 사유를 구분한다
                if (pnl > 0.0 && estNetKrw <= 0.0) true to "TRAILING STOP (NET_NEAR_ZERO)" else true to "TRAILING STOP"
            }
            // Sells when the score falls more than 20 points below scoreThreshold.
            signal.score < settings.scoreThreshold - 20 -> true to "SCORE DROP"
            else -> false to "HOLD"
        }
    }

    fun dailyLossLocked(settings: TradingSettings, startValue: Double, currentValue: Double): Boolean {
        // A non-positive start value never locks, which also avoids dividing by zero.
        if (startValue <= 0.0) return false
        val pnl = ((currentValue / startValue) - 1) * 100
        // The limit is compared as a signed percent: start 1,000,000 and current 970,000 give -3,
        // which locks when dailyMaxLossPercent is -3 or higher.
        return pnl <= settings.dailyMaxLossPercent
    }

    fun consecutiveLossLocked(settings: TradingSettings, consecutiveLossCount: Int): Boolean {
        // A maximum of zero or less turns this lock off.
        return settings.maxConsecutiveLosses > 0 && consecutiveLossCount >= settings.maxConsecutiveLosses
    }
}
