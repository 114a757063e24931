package com.example.bithumbtrader

/**
 * Clears the server positions and resets the consecutive failure counter; the next scan is due 30 seconds
 * after the last success.
 */
internal fun ScanOncePositionSafetyOnlyComplete(repository: TradingRepository): (DashboardState) -> DashboardState = { scanStage ->
    scanStage.copy(
        serverPaperPositions = emptyList(),
        serverPaperPositionCount = 0,
        pipelineStage = "COMPLETE",
        androidAnalysisMode = "POSITION_SAFETY_ONLY",
        scanHeartbeat = scanStage.scanHeartbeat.copy(
            lastSuccessfulScanAt = repository.lastSuccessfulScanAt,
            scanCompletedAt = repository.lastSuccessfulScanAt,
            nextExpectedScanAt = repository.lastSuccessfulScanAt + 30_000L,
            scanSuccessCount = repository.scanSuccessCount,
            consecutiveScanFailures = 0
        )
    )
}
