/*
 * One item's liquidity verdict: pass flag, reason code, actual versus required KRW, ratio, and
 * rank among total.
 */
package com.example.bithumbtrader

data class LiquidityFilterDecision(
    val passed: Boolean,
    val code: String,
    val actualKrw: Double,
    val requiredKrw: Double,
    val ratioPercent: Double,
    val rank: Int,
    val total: Int,
    val percentile: Double,
    val detail: String
)
