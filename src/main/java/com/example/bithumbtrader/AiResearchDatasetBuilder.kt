/*
 * Counts each kind of research record and passes the eight totals, in argument order, to
 * AiResearchDatasetSummary without inspecting any record.
 */
package com.example.bithumbtrader

object AiResearchDatasetBuilder {
    /**
     * The last four lists default to empty, so omitting them yields zero for those counts.
     */
    fun summarize(
        postEntrySnapshots: List<PostEntrySnapshotEntity>,
        missedOpportunities: List<MissedOpportunityEntity>,
        shadowTrades: List<ShadowTradeEntity>,
        opportunityDecisions: List<OpportunityDecisionEntity>,
        postExitSnapshots: List<PostExitSnapshotEntity> = emptyList(),
        lossRootCauses: List<LossRootCauseRecordEntity> = emptyList(),
        scalpingDiagnostics: List<ScalpingExecutionDiagnosticEntity> = emptyList(),
        smartReentryAttempts: List<SmartReentryAttemptEntity> = emptyList(),
    ): AiResearchDatasetSummary {
        // Counts are passed positionally, in parameter order.
        return AiResearchDatasetSummary(
            postEntrySnapshots.size,
            missedOpportunities.size,
            shadowTrades.size,
            opportunityDecisions.size,
            postExitSnapshots.size,
            lossRootCauses.size,
            scalpingDiagnostics.size,
            smartReentryAttempts.size,
        )
    }
}
