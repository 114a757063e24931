/*
 * Describes one market by code and names; warning defaults to "NONE".
 */
package com.example.bithumbtrader

data class MarketModel(
    val market: String,
    val koreanName: String,
    val englishName: String,
    val warning: String = "NONE"
)
