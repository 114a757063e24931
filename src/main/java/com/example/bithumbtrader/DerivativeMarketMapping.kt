/*
 * Result of mapping one market; bybitSymbol is null whenever the mapper reports UNSUPPORTED.
 */
package com.example.bithumbtrader

data class DerivativeMarketMapping(
    val bithumbMarket: String,
    val bybitSymbol: String?,
    val status: DerivativeSupportStatus
)
