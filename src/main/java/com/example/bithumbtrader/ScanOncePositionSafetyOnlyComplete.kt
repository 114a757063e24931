package com.example.bithumbtrader

/**
 * Clears the server positions and resets the consecutive failure counter; the next scan is due 30 seconds
 * after the last success.
 */
internal fun ScanOncePositionSafetyOnlyComplete(repository: TradingRepository): (DashboardState) -> DashboardState = { state ->
    state.copy(
        serverPaperPositions = emptyList(),
        serverPaperPositionCount = 0,
        pipelineStage = "COMPLETE",
        androidAnalysisMode = "POSITION_SAFETY_ONLY",
        scanHeartbeat = state.scanHeartbeat.copy(
            lastSuccessfulScanAt = repository.lastSuccessfulScanAt,
            scanCompletedAt = repository.lastSuccessfulScanAt,
            nextExpectedScanAt = repository.lastSuccessfulScanAt + NoTradeDiagnostics.SCAN_INTERVAL_MS,
            scanSuccessCount = repository.scanSuccessCount,
            consecutiveScanFailures = 0
        )
    )
}
