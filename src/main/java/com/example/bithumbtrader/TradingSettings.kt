/*
 * Holds the bot's tunable trading parameters as one immutable value whose every field has a
 * default, so `TradingSettings()` builds a complete configuration with no arguments. The generated
 * `copy()` changes chosen fields and leaves the rest as they were. The generated `equals` compares
 * all fields. The fields cover trade mode, position and risk limits, liquidity filters, exit
 * thresholds, profit protection, capital growth, entry timing, scalping, re-entry, learning,
 * remote AI and paper-trading costs.
 */
package com.example.bithumbtrader

/**
 * Unit conventions come from the defaults. Percent-named fields hold whole percentages:
 * maxOrderPercent 20.0 means 20%, and stopLossPercent and dailyMaxLossPercent are negative. Ratio-
 * and Rate-named fields hold fractions: paperFeeRate 0.0025 is 0.25%. Millis fields are
 * milliseconds, Minutes fields are whole minutes, and Krw fields are won amounts. The class has no
 * init block, so it does not range-check any value, including pairs such as maxPositions against
 * maxPositionsHardCap. When serverDecisionMaxAgeMillis is omitted, it is read from
 * RemoteDecisionPolicy.DEFAULT_MAX_AGE_MS at construction.
 */
data class TradingSettings(
    val mode: TradeMode = TradeMode.PAPER,
    val paperInitialKrw: Double = 100_000.0,
    val maxPositions: Int = 3,
    val maxPositionsHardCap: Int = 8,
    val dynamicPortfolioCapacityEnabled: Boolean = true,
    val maxOpenRiskPercent: Double = 5.0,
    val minimumViableOrderKrw: Double = 8_000.0,
    val maxAssetPercentPerCoin: Double = 20.0,
    val maxOrderPercent: Double = 20.0,
    val minKrwCashPercent: Double = 30.0,
    val scoreThreshold: Double = 75.0,
    val min24hTradePrice: Double = 500_000_000.0,
    val maxSpreadPercent: Double = 0.70,
    val minTradeVolume: Double = 0.0,
    val liquidityPercentileThreshold: Double = 0.25,
    val dynamicLiquidityEnabled: Boolean = true,
    val overblockingWarningThreshold: Double = 0.80,
    val stopLossPercent: Double = -2.5,
    val takeProfitPercent: Double = 6.0,
    val trailingStopPercent: Double = 2.5,
    val trailingArmMinProfitPercent: Double = 1.0,
    val dailyMaxLossPercent: Double = -5.0,
    val staleTickerMillis: Long = 30_000L,
    val autoResumeAfterBoot: Boolean = false,
    val testMode: Boolean = false,
    val aiMinScore: Double = 55.0,
    val maxConsecutiveLosses: Int = 5,
    val dynamicAllocationEnabled: Boolean = true,
    val crashCooldownMinutes: Int = 30,

    val profitProtectionLevel1Percent: Double = 1.0,
    val profitProtectionLevel2Percent: Double = 3.0,
    val profitProtectionLevel3Percent: Double = 5.0,
    val profitProtectionLevel4Percent: Double = 10.0,
    val profitCautionGivebackPercentPoints: Double = 0.75,
    val profitDefenseGivebackPercentPoints: Double = 1.5,
    val profitLockedGivebackPercentPoints: Double = 2.5,
    val profitCautionMultiplier: Double = 0.7,
    val profitDefenseMultiplier: Double = 0.4,
    val profitLockedEntryAllowed: Boolean = false,
    val stopLossCooldownMinutes: Int = 15,
    val trailingStopCooldownMinutes: Int = 10,

    val minNetEdgeMarginPercent: Double = 0.35,
    val maxPortfolioHeatPercent: Double = 60.0,
    val executionDepthCheckEnabled: Boolean = true,

    val autonomousCapitalGrowthEnabled: Boolean = true,
    val baseRiskPercent: Double = 2.0,
    val normalReinvestmentRatio: Double = 0.50,
    val growthReinvestmentRatio: Double = 0.70,
    val cautionReinvestmentRatio: Double = 0.30,
    val defenseReinvestmentRatio: Double = 0.10,
    val reserveLockProfitPercent: Double = 20.0,
    val reserveAccumulationRatio: Double = 0.25,
    val dynamicCashBufferEnabled: Boolean = true,

    val entryTimingGateEnabled: Boolean = true,
    val chaseRejectScore: Double = 80.0,
    val extremeChaseScore: Double = 90.0,
    val minimumEntryTimingScore: Double = 45.0,
    val overextensionAtrMultiple: Double = 1.75,
    val highScoreFailureWarningRate: Double = 0.40,
    val entrySignalMaxAgeMillis: Long = 90_000L,

    val scalpingExecutionEnabled: Boolean = true,
    val scalpingMinimumExecutionScore: Double = 60.0,
    val scalpingMinimumShortNetEdgePercent: Double = 0.15,
    val scalpingSafetyMargin: Double = 1.35,
    val scalpingMaximumSpreadPercent: Double = 0.70,
    val scalpingSignalTtlMillis: Long = 60_000L,
    val scalpingPriceMovedAwayAtrMultiple: Double = 1.50,

    val profitReentryEnabled: Boolean = true,
    val profitReentryCooldownMinutes: Int = 10,
    val profitReentryScoreResetDrop: Double = 12.0,
    val minimumProfitReentryQuality: Double = 62.0,
    val maxProfitReentryRiskPercent: Double = 100.0,
    val reentryChainWindowMinutes: Int = 60,
    val churnWindowMinutes: Int = 60,

    val continuousLearningEnabled: Boolean = true,
    val continuousLearningTriggerSamples: Int = 20,
    val continuousLearningIntervalMinutes: Int = 60,
    val replayBufferSize: Int = 2000,
    val historicalBootstrapEnabled: Boolean = true,
    val regimeStrategySetsEnabled: Boolean = true,
    val regimeStrategySetsPaperApplyEnabled: Boolean = true,

    val remoteAiEnabled: Boolean = true,
    val remoteAiPrimary: Boolean = true,
    val localAiShadowEnabled: Boolean = true,
    val remoteLearningEnabled: Boolean = false,
    val serverMarketDataEnabled: Boolean = false,
    val remoteAiBaseUrl: String = "https://ai-server.example",
    val serverDecisionMaxAgeMillis: Long = RemoteDecisionPolicy.DEFAULT_MAX_AGE_MS,
    val localShadowIntervalMinutes: Int = 10,
    val remoteDashboardEnabled: Boolean = true,

    val paperFeeRate: Double = 0.0025,
    val paperSlippageRate: Double = 0.0010,
    val absoluteMinimumNetProfitKrw: Double = 30.0,
    val minimumNetProfitPercentOfOrder: Double = 0.05,
    val minimumCostCoverageMultiple: Double = 1.50,
    val netProfitAfterCostGateEnabled: Boolean = true
)
