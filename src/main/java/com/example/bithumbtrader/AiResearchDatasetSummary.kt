/*
 * Holds per-category counts of research dataset records; the last four counts default to zero when
 * omitted.
 */
package com.example.bithumbtrader

data class AiResearchDatasetSummary(
    val postEntrySnapshots: Int,
    val missedOpportunities: Int,
    val shadowTrades: Int,
    val opportunityDecisions: Int,
    val postExitSnapshots: Int = 0,
    val lossRootCauses: Int = 0,
    val scalpingDiagnostics: Int = 0,
    val smartReentryAttempts: Int = 0
)
