/*
 * Turns a TradingSettings value into one whose fields sit inside fixed bounds. Most Double fields
 * first swap NaN or infinity for a per-field default and then clamp into a range. Int and Long
 * fields are only clamped, and Boolean fields pass through unchanged, except remoteAiPrimary. A
 * blank remote AI URL gets a default address. The result is built with copy, so this code never
 * writes to the argument it receives.
 */
package com.example.bithumbtrader

/**
 * A stateless singleton: it holds no fields, so repeated or concurrent sanitize calls share
 * nothing.
 */
object TradingSettingsValidator {
    /**
     * A default replaces a value only when it is not finite; a finite value that is out of range
     * is clamped to the nearer bound instead. For example, a scoreThreshold of 150.0 becomes 100.0
     * and NaN becomes 75.0, while a positive stopLossPercent such as 3.0 becomes -0.1.
     * paperInitialKrw differs: negative or non-finite values fall back to 100,000 rather than
     * being clamped. extremeChaseScore takes as its lower bound the sanitized chaseRejectScore, so
     * the result never falls below it: with chaseRejectScore 95 and extremeChaseScore 85, both end
     * at 95. That lower bound is itself clamped to at most 100, so it never exceeds the upper
     * bound and coerceIn does not throw. The four profit protection levels and the three giveback
     * fields are each bounded on their own, so this code does not tie one level to another.
     * Time-window fields use their own spans: staleTickerMillis is held between 5 seconds and 10
     * minutes, and the minute-based cooldowns are held between 1 minute and 1,440 minutes (one
     * day).
     */
    fun sanitize(value: TradingSettings): TradingSettings = value.copy(
        paperInitialKrw = value.paperInitialKrw.takeIf { it.isFinite() && it >= 0.0 } ?: 100_000.0,
        maxPositions = value.maxPositions.coerceIn(1, 50),
        maxPositionsHardCap = value.maxPositionsHardCap.coerceIn(1, 50),
        dynamicPortfolioCapacityEnabled = value.dynamicPortfolioCapacityEnabled,
        maxOpenRiskPercent = value.maxOpenRiskPercent.finiteOr(5.0).coerceIn(1.0, 20.0),
        maxAssetPercentPerCoin = value.maxAssetPercentPerCoin.finiteOr(20.0).coerceIn(0.1, 100.0),
        maxOrderPercent = value.maxOrderPercent.finiteOr(20.0).coerceIn(0.1, 100.0),
        minKrwCashPercent = value.minKrwCashPercent.finiteOr(30.0).coerceIn(0.0, 100.0),
        scoreThreshold = value.scoreThreshold.finiteOr(75.0).coerceIn(0.0, 100.0),
        min24hTradePrice = value.min24hTradePrice.finiteOr(500_000_000.0).coerceAtLeast(0.0),
        maxSpreadPercent = value.maxSpreadPercent.finiteOr(0.7).coerceIn(0.0, 20.0),
        minTradeVolume = value.minTradeVolume.finiteOr(0.0).coerceAtLeast(0.0),
        liquidityPercentileThreshold = value.liquidityPercentileThreshold.finiteOr(0.25).coerceIn(0.0, 1.0),
        overblockingWarningThreshold = value.overblockingWarningThreshold.finiteOr(0.8).coerceIn(0.5, 1.0),
        stopLossPercent = value.stopLossPercent.finiteOr(-2.5).coerceIn(-80.0, -0.1),
        takeProfitPercent = value.takeProfitPercent.finiteOr(6.0).coerceIn(0.1, 300.0),
        trailingStopPercent = value.trailingStopPercent.finiteOr(2.5).coerceIn(0.1, 80.0),
        dailyMaxLossPercent = value.dailyMaxLossPercent.finiteOr(-5.0).coerceIn(-80.0, -0.1),
        staleTickerMillis = value.staleTickerMillis.coerceIn(5_000L, 10 * 60_000L),
        aiMinScore = value.aiMinScore.finiteOr(55.0).coerceIn(0.0, 100.0),
        maxConsecutiveLosses = value.maxConsecutiveLosses.coerceIn(0, 50),
        crashCooldownMinutes = value.crashCooldownMinutes.coerceIn(1, 24 * 60),
        profitProtectionLevel1Percent = value.profitProtectionLevel1Percent.finiteOr(1.0).coerceIn(0.1, 50.0),
        profitProtectionLevel2Percent = value.profitProtectionLevel2Percent.finiteOr(3.0).coerceIn(0.1, 100.0),
        profitProtectionLevel3Percent = value.profitProtectionLevel3Percent.finiteOr(5.0).coerceIn(0.1, 200.0),
        profitProtectionLevel4Percent = value.profitProtectionLevel4Percent.finiteOr(10.0).coerceIn(0.1, 500.0),
        profitCautionGivebackPercentPoints = value.profitCautionGivebackPercentPoints.finiteOr(0.75).coerceIn(0.1, 50.0),
        profitDefenseGivebackPercentPoints = value.profitDefenseGivebackPercentPoints.finiteOr(1.5).coerceIn(0.1, 50.0),
        profitLockedGivebackPercentPoints = value.profitLockedGivebackPercentPoints.finiteOr(2.5).coerceIn(0.1, 100.0),
        profitCautionMultiplier = value.profitCautionMultiplier.finiteOr(0.7).coerceIn(0.0, 1.0),
        profitDefenseMultiplier = value.profitDefenseMultiplier.finiteOr(0.4).coerceIn(0.0, 1.0),
        stopLossCooldownMinutes = value.stopLossCooldownMinutes.coerceIn(1, 24 * 60),
        trailingStopCooldownMinutes = value.trailingStopCooldownMinutes.coerceIn(1, 24 * 60),
        minNetEdgeMarginPercent = value.minNetEdgeMarginPercent.finiteOr(0.35).coerceIn(0.0, 10.0),
        maxPortfolioHeatPercent = value.maxPortfolioHeatPercent.finiteOr(60.0).coerceIn(10.0, 100.0),
        chaseRejectScore = value.chaseRejectScore.finiteOr(80.0).coerceIn(50.0, 100.0),
        extremeChaseScore = value.extremeChaseScore.finiteOr(90.0).coerceIn(value.chaseRejectScore.finiteOr(80.0).coerceIn(50.0, 100.0), 100.0),
        minimumEntryTimingScore = value.minimumEntryTimingScore.finiteOr(45.0).coerceIn(0.0, 100.0),
        overextensionAtrMultiple = value.overextensionAtrMultiple.finiteOr(1.75).coerceIn(0.5, 10.0),
        highScoreFailureWarningRate = value.highScoreFailureWarningRate.finiteOr(0.4).coerceIn(0.1, 1.0),
        entrySignalMaxAgeMillis = value.entrySignalMaxAgeMillis.coerceIn(10_000L, 10 * 60_000L),
        scalpingMinimumExecutionScore = value.scalpingMinimumExecutionScore.finiteOr(60.0).coerceIn(0.0, 100.0),
        scalpingMinimumShortNetEdgePercent = value.scalpingMinimumShortNetEdgePercent.finiteOr(0.15).coerceIn(0.0, 20.0),
        scalpingSafetyMargin = value.scalpingSafetyMargin.finiteOr(1.35).coerceIn(1.0, 5.0),
        scalpingMaximumSpreadPercent = value.scalpingMaximumSpreadPercent.finiteOr(0.70).coerceIn(0.01, 10.0),
        scalpingSignalTtlMillis = value.scalpingSignalTtlMillis.coerceIn(10_000L, 10 * 60_000L),
        scalpingPriceMovedAwayAtrMultiple = value.scalpingPriceMovedAwayAtrMultiple.finiteOr(1.50).coerceIn(0.25, 10.0),
        profitReentryCooldownMinutes = value.profitReentryCooldownMinutes.coerceIn(1, 24 * 60),
        profitReentryScoreResetDrop = value.profitReentryScoreResetDrop.finiteOr(12.0).coerceIn(1.0, 50.0),
        minimumProfitReentryQuality = value.minimumProfitReentryQuality.finiteOr(62.0).coerceIn(0.0, 100.0),
        maxProfitReentryRiskPercent = value.maxProfitReentryRiskPercent.finiteOr(100.0).coerceIn(0.0, 500.0),
        reentryChainWindowMinutes = value.reentryChainWindowMinutes.coerceIn(1, 24 * 60),
        churnWindowMinutes = value.churnWindowMinutes.coerceIn(5, 24 * 60),
        continuousLearningTriggerSamples = value.continuousLearningTriggerSamples.coerceIn(10, 500),
        continuousLearningIntervalMinutes = value.continuousLearningIntervalMinutes.coerceIn(5, 24 * 60),
        replayBufferSize = value.replayBufferSize.coerceIn(100, 10_000),
        regimeStrategySetsEnabled = value.regimeStrategySetsEnabled,
        regimeStrategySetsPaperApplyEnabled = value.regimeStrategySetsPaperApplyEnabled,
        remoteAiBaseUrl = value.remoteAiBaseUrl.ifBlank { "https://trader-ai.example" },
        serverDecisionMaxAgeMillis = value.serverDecisionMaxAgeMillis.coerceIn(10_000L, 600_000L),
        localShadowIntervalMinutes = value.localShadowIntervalMinutes.coerceIn(1, 180),
        // Remote AI can only be primary while it is enabled
        remoteAiPrimary = value.remoteAiPrimary && value.remoteAiEnabled,
        minimumViableOrderKrw = value.minimumViableOrderKrw.finiteOr(8_000.0).coerceIn(1_000.0, 100_000.0),
        paperFeeRate = value.paperFeeRate.finiteOr(0.0025).coerceIn(0.0, 0.02),
        paperSlippageRate = value.paperSlippageRate.finiteOr(0.0010).coerceIn(0.0, 0.02),
        absoluteMinimumNetProfitKrw = value.absoluteMinimumNetProfitKrw.finiteOr(30.0).coerceIn(0.0, 10_000.0),
        minimumNetProfitPercentOfOrder = value.minimumNetProfitPercentOfOrder.finiteOr(0.05).coerceIn(0.0, 5.0),
        minimumCostCoverageMultiple = value.minimumCostCoverageMultiple.finiteOr(1.5).coerceIn(1.0, 10.0)
    )

    /**
     * Keeps the receiver when it is finite and otherwise returns the fallback. NaN, positive
     * infinity and negative infinity all give the fallback, and this check runs before any clamp.
     */
    private fun Double.finiteOr(fallback: Double): Double = if (isFinite()) this else fallback
}
