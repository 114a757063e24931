/*
 * Holds the result of a champion–challenger comparison. The defaults describe the case where no
 * challenger is eligible.
 */
package com.example.bithumbtrader

data class ChampionChallengerState(
    val champion: String = "CURRENT",
    val challenger: String = "-",
    val status: String = "INSUFFICIENT_SAMPLE",
    val championScore: Double = 0.0,
    val challengerScore: Double = 0.0,
    val sampleCount: Int = 0,
    val reason: String = ""
)
