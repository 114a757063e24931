/*
 * Flags drift when the recent sample's mean or its share of negative values moves away from the
 * long-term sample, and returns the flag with a reason text.
 */
package com.example.bithumbtrader

import kotlin.math.abs

object ConceptDriftDetector {
    fun detect(recent: List<Double>, longTerm: List<Double>, minSamples: Int = 20): Pair<Boolean, String> {
        if (recent.size < minSamples || longTerm.size < minSamples) return false to "표본 부족"
        val rm = recent.average(); val lm = longTerm.average()
        val rl = recent.count { it < 0.0 }.toDouble() / recent.size
        val ll = longTerm.count { it < 0.0 }.toDouble() / longTerm.size
        // Either test is enough: loss shares of 0.40 against 0.20 differ by 0.20, which is at
        // least 0.15, so drift is true even when the means match.
        val drift = abs(rm - lm) >= 1.0 || abs(rl - ll) >= 0.15
        return drift to if (drift) "최근 성과가 장기 분포와 달라짐" else "정상"
    }
}
