/*
 * Graded ruin-risk levels, plus a marker for too small a sample.
 */
package com.example.bithumbtrader

enum class RuinRiskLevel {
    LOW, MEDIUM, HIGH, CRITICAL, INSUFFICIENT_SAMPLE
}
