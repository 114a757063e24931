package com.example.bithumbtrader

/** The gates that need the AI server, live micro-flow or a full market are opened (and the price may step between
 *  the read and the order, as the stand-in moves on every push); at most one position. */
internal fun TradingRepository.openGates() = updateSettings(
    settings.copy(
        remoteAiEnabled = false, aiMinScore = 0.0, entryTimingGateEnabled = false, scalpingExecutionEnabled = false,
        regimeStrategySetsEnabled = false, minNetEdgeMarginPercent = 0.0, scalpingPriceMovedAwayAtrMultiple = 10.0,
        dynamicPortfolioCapacityEnabled = false, maxPositions = 1
    )
)
