/*
 * Pairs the updated portfolio with the trades produced by one step.
 */
package com.example.bithumbtrader

data class ShadowStepResult(
    val portfolio: ShadowPortfolioEntity,
    val trades: List<ShadowTradeEntity>
)
