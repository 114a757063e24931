/*
 * Builds a dashboard state transform for a scan where new buys are blocked and only position
 * safety runs.
 */
package com.example.bithumbtrader

/**
 * The reason is embedded in the server status label, and the heartbeat takes the repository's
 * current scan sequence with the given start time.
 */
internal fun ScanOncePositionSafetyOnlyBlocked(repository: TradingRepository, reason: String, startedAt: Long): (DashboardState) -> DashboardState = { state ->
    state.copy(
        engineStatus = EngineStatus.RUNNING,
        aiBrainStatus = repository.hetznerAiDecisionProvider.lastLinkStatus.name,
        serverStatusLabel = "NEW_BUY_BLOCKED:$reason",
        androidAnalysisMode = "POSITION_SAFETY_ONLY",
        androidFullMarketAnalysis = "NO",
        aiBrainLocalFallback = "ACTIVE",
        scanHeartbeat = state.scanHeartbeat.copy(
            scanSequence = repository.scanSequence,
            scanStartedAt = startedAt
        )
    )
}
