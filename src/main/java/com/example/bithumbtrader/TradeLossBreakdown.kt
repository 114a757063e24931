/*
 * Holds one immutable record per closed trade, splitting its result into price movement, fees,
 * slippage and spread or impact costs, alongside exit triggers, post-exit returns, entry scores
 * and an attributed loss cause.
 */
package com.example.bithumbtrader

/**
 * Callers must supply the market, trade id, times, prices, quantity, amounts, profit figures,
 * fees, slippage, holding time, trigger flags and exit reason. Optional analytics stay null when
 * unknown. Spread, impact, confidence and contribution default to zero, so an unset value cannot
 * be told apart from a real zero.
 */
data class TradeLossBreakdown(
    val exchange: String = "BITHUMB",
    val market: String,
    val tradeId: String,
    val buyTradeId: String? = null,
    val entryTime: Long,
    val exitTime: Long,
    val entryPrice: Double,
    val exitPrice: Double,
    val quantity: Double,
    val buyAmountKrw: Double,
    val sellAmountKrw: Double,
    val grossPnlKrw: Double,
    val netPnlKrw: Double,
    val buyFeeKrw: Double,
    val sellFeeKrw: Double,
    val buySlippageKrw: Double,
    val sellSlippageKrw: Double,
    val spreadCostKrw: Double = 0.0,
    val marketImpactKrw: Double = 0.0,
    val priceMovePnlKrw: Double,
    val holdingSeconds: Long,
    val stopLossTriggered: Boolean,
    val takeProfitTriggered: Boolean,
    val trailingTriggered: Boolean,
    val exitReason: String,
    val mfePercent: Double? = null,
    val maePercent: Double? = null,
    val futureReturn5m: Double? = null,
    val futureReturn15m: Double? = null,
    val futureReturn30m: Double? = null,
    val futureReturn60m: Double? = null,
    val entryStrategyScore: Double? = null,
    val entryTimingScore: Double? = null,
    val entryChaseScore: Double? = null,
    val scoreConflictType: String? = null,
    val primaryLossCause: PrimaryLossCause = PrimaryLossCause.NONE,
    val secondaryLossCauses: List<PrimaryLossCause> = emptyList(),
    val lossCauseConfidence: Double = 0.0,
    val lossContributionKrw: Double = 0.0
)
