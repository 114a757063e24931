package com.example.bithumbtrader

/**
 * Clears positions and resets failure, timeout and error counters; the next scan is due 30 seconds
 * after the last success.
 */
internal fun ScanOncePositionSafetyOnlyComplete(repository: TradingRepository): (DashboardState) -> DashboardState = { scanStage ->
    scanStage.copy(
        positions = emptyList(),
        positionCount = 0,
        lastScanPhase = "COMPLETE",
        scanMode = "POSITION_SAFETY_ONLY",
        scanHeartbeat = scanStage.scanHeartbeat.copy(
            lastScanSucceededAt = repository.lastSuccessfulScanAt,
            lastScanFinishedAt = repository.lastSuccessfulScanAt,
            nextScanAt = repository.lastSuccessfulScanAt + 30_000L,
            scanSuccessCount = repository.scanSuccessCount,
            consecutiveFailureCount = 0,
            timeoutCount = 0,
            errorCount = 0
        )
    )
}
