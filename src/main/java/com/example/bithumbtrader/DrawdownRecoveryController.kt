/*
 * Maps absolute drawdown to an exposure step; the ranges are tested in order, so 3.0 gives 0.75
 * and anything beyond 6.0 gives 0.25.
 */
package com.example.bithumbtrader

import kotlin.math.abs

object DrawdownRecoveryController {
    fun exposureMultiplier(dailyDrawdownFromPeak: Double): Double = when (abs(dailyDrawdownFromPeak)) {
        in 0.0..2.0 -> 1.0
        in 0.0..4.0 -> 0.75
        in 0.0..6.0 -> 0.50
        else -> 0.25
    }
}
