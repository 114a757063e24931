package com.example.bithumbtrader

/**
 * Records the scan sequence and start time without touching positions or runtime status.
 */
internal fun ScanOnceServerPrimaryStage(repository: TradingRepository, startedAt: Long): (DashboardState) -> DashboardState = { state ->
    state.copy(
        engineStatus = EngineStatus.RUNNING,
        androidAnalysisMode = "SERVER_PRIMARY_VIEWER",
        androidFullMarketAnalysis = "NO",
        scanHeartbeat = state.scanHeartbeat.copy(
            scanSequence = repository.scanSequence,
            scanStartedAt = startedAt
        )
    )
}
