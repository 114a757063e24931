package com.example.bithumbtrader

/**
 * Marks the engine RUNNING and records the scan sequence and start time, without touching positions.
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
