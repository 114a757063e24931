package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 스캘핑 매매 그림자 계좌 엔티티.
 *
 * 가상체결 결과를 추적한다.
 */
@Entity(tableName = "scalping_shadow_accounts")
data class ScalpingShadowAccountEntity(
    @PrimaryKey
    val accountId: String = "SCALPING_EXECUTION",
    val initialValue: Double = 100_000.0,
    val cash: Double = initialValue,
    val equity: Double = initialValue,
    val positionMarket: String? = null,
    val positionPrice: Double = 0.0,
    val positionAmount: Double = 0.0,
    val positionOpenedAt: Long = 0L,
    val tradeCount: Int = 0,
    val winCount: Int = 0,
    val grossProfit: Double = 0.0,
    val grossLoss: Double = 0.0,
    val realizedPnl: Double = 0.0,
    val peakEquity: Double = initialValue,
    val maxDrawdownPercent: Double = 0.0,
    val totalFees: Double = 0.0,
    val totalSlippage: Double = 0.0,
    val totalHoldingSeconds: Long = 0L,
    val updatedAt: Long = 0L
)
