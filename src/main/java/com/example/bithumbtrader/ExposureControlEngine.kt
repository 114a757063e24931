/*
 * Maps a health score to an exposure multiplier: 65 gives 0.80, and anything below 20 gives 0.30.
 */
package com.example.bithumbtrader

object ExposureControlEngine {
    fun exposureFactor(healthScore: Double): Double = when {
        healthScore >= 80.0 -> 1.0
        healthScore >= 60.0 -> 0.80
        healthScore >= 40.0 -> 0.60
        healthScore >= 20.0 -> 0.40
        else -> 0.30
    }
}
