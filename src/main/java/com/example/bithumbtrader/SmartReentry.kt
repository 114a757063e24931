/*
 * Converts the re-entry guard state between its domain model, which holds an optional profit exit
 * anchor and enum fields, and a flat persistence entity with non-null columns. toEntity spreads
 * the anchor into separate columns and fills neutral defaults when there is no anchor. toModel
 * reverses this: it parses the enum names back and rebuilds the anchor only from a positive exit
 * time.
 */
package com.example.bithumbtrader

/**
 * Enums are stored by name, so renaming a ProfitReentryStatus or NewWaveState constant makes older
 * rows load with the fallbacks chosen in toModel.
 */
fun SmartReentryState.toEntity(): SmartReentryStateEntity {
    // With no anchor, every anchor column gets 0.0, 0L or an empty string, and the exitTime of 0
    // is what toModel later reads as no anchor.
    val exitAnchor = anchor
    return SmartReentryStateEntity(
        market = market,
        status = status.name,
        waveState = waveState.name,
        exitPrice = exitAnchor?.exitPrice ?: 0.0,
        exitTime = exitAnchor?.exitTime ?: 0L,
        entryPrice = exitAnchor?.entryPrice ?: 0.0,
        peakPrice = exitAnchor?.peakPrice ?: 0.0,
        realizedProfit = exitAnchor?.realizedProfit ?: 0.0,
        realizedProfitPercent = exitAnchor?.realizedProfitPercent ?: 0.0,
        exitReason = exitAnchor?.exitReason ?: "",
        strategyScoreAtExit = exitAnchor?.strategyScoreAtExit ?: 0.0,
        aiScoreAtExit = exitAnchor?.aiScoreAtExit ?: 0.0,
        regimeAtExit = exitAnchor?.regimeAtExit ?: "",
        marketHealthAtExit = exitAnchor?.marketHealthAtExit ?: 0.0,
        consumedSignalId = exitAnchor?.consumedSignalId ?: "",
        cooldownUntil = cooldownUntil,
        scoreResetObserved = scoreResetObserved,
        newSignalValid = newSignalValid,
        lastSignalId = lastSignalId,
        lastSignalTime = lastSignalTime,
        reentryQualityScore = reentryQualityScore,
        sameWaveProbability = sameWaveProbability,
        newWaveConfidence = newWaveConfidence,
        marketSessionRealizedProfit = marketSessionRealizedProfit,
        recentCycleProfit = recentCycleProfit,
        reentryRiskAmount = reentryRiskAmount,
        profitGivenBackAmount = profitGivenBackAmount,
        reentryLossChain = reentryLossChain,
        wasReentry = wasReentry,
        roundTrips = roundTrips,
        fees = fees,
        slippage = slippage
    )
}

fun SmartReentryStateEntity.toModel(): SmartReentryState {
    // An unknown status name becomes NONE, which evaluate treats as no active guard, instead of
    // throwing.
    val parsedStatus = runCatching { ProfitReentryStatus.valueOf(status) }.getOrDefault(ProfitReentryStatus.NONE)
    val parsedWave = runCatching { NewWaveState.valueOf(waveState) }.getOrDefault(NewWaveState.SAME_WAVE)
    // The anchor is rebuilt only when exitTime is above 0; a row saved without an anchor has
    // exitTime 0 and loads with anchor null. The anchor's market is not stored, so it is taken
    // from the entity's market column.
    val parsedAnchor = if (exitTime > 0L) ProfitExitAnchor(
        market = market,
        exitPrice = exitPrice,
        exitTime = exitTime,
        entryPrice = entryPrice,
        peakPrice = peakPrice,
        realizedProfit = realizedProfit,
        realizedProfitPercent = realizedProfitPercent,
        exitReason = exitReason,
        strategyScoreAtExit = strategyScoreAtExit,
        aiScoreAtExit = aiScoreAtExit,
        regimeAtExit = regimeAtExit,
        marketHealthAtExit = marketHealthAtExit,
        consumedSignalId = consumedSignalId
    ) else null
    return SmartReentryState(
        market = market,
        status = parsedStatus,
        waveState = parsedWave,
        anchor = parsedAnchor,
        cooldownUntil = cooldownUntil,
        scoreResetObserved = scoreResetObserved,
        newSignalValid = newSignalValid,
        lastSignalId = lastSignalId,
        lastSignalTime = lastSignalTime,
        reentryQualityScore = reentryQualityScore,
        sameWaveProbability = sameWaveProbability,
        newWaveConfidence = newWaveConfidence,
        marketSessionRealizedProfit = marketSessionRealizedProfit,
        recentCycleProfit = recentCycleProfit,
        reentryRiskAmount = reentryRiskAmount,
        profitGivenBackAmount = profitGivenBackAmount,
        reentryLossChain = reentryLossChain,
        wasReentry = wasReentry,
        roundTrips = roundTrips,
        fees = fees,
        slippage = slippage
    )
}
