/*
 * The result of one tail-risk evaluation, with reason text.
 */
package com.example.bithumbtrader

data class TailRiskSnapshot(
    val score: Double,
    val level: String,
    val var95Percent: Double,
    val expectedShortfall95Percent: Double,
    val reason: String
)
