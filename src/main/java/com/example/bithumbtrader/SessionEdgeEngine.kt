/*
 * Maps a KST hour to a session quality and weight, and a weekday number to a label.
 */
package com.example.bithumbtrader

object SessionEdgeEngine {
    /**
     * Hours 3 to 8 and any value outside 0..23 give WEAK with 0.85. For example, hour 10 gives
     * EXCELLENT with 1.55.
     */
    fun sessionQuality(kstHour: Int): Pair<TradingSessionQuality, Double> =
        when (kstHour) {
            in 9..11 -> TradingSessionQuality.EXCELLENT to 1.55
            in 18..21 -> TradingSessionQuality.GOOD to 1.35
            in 12..17 -> TradingSessionQuality.NORMAL to 1.15
            in 22..23, in 0..2 -> TradingSessionQuality.NORMAL to 1.05
            else -> TradingSessionQuality.WEAK to 0.85
        }

    /**
     * Any value other than 1 to 6 gives SUN.
     */
    fun dayOfWeekLabel(dayOfWeekValue: Int): String = when (dayOfWeekValue) {
        1 -> "MON"
        2 -> "TUE"
        3 -> "WED"
        4 -> "THU"
        5 -> "FRI"
        6 -> "SAT"
        else -> "SUN"
    }
}
