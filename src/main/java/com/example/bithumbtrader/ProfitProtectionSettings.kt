/*
 * Immutable settings for profit protection: four percent levels, three giveback limits in
 * percentage points, two multipliers and an entry flag, all required.
 */
package com.example.bithumbtrader

data class ProfitProtectionSettings(
    val level1Percent: Double,
    val level2Percent: Double,
    val level3Percent: Double,
    val level4Percent: Double,
    val cautionGivebackPercentPoints: Double,
    val defenseGivebackPercentPoints: Double,
    val lockedGivebackPercentPoints: Double,
    val cautionMultiplier: Double,
    val defenseMultiplier: Double,
    val lockedEntryAllowed: Boolean
)
