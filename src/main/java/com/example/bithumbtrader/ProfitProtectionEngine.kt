/*
 * Turns how much of an account's peak profit has been given back into a protection state, a
 * position-size limit and an entry permission. Profit and peak profit are percentages of the start
 * value. The state depends on the peak's tier together with the giveback, and a losing streak can
 * cap the limit further.
 */
package com.example.bithumbtrader

object ProfitProtectionEngine {
    fun evaluate(
        start: Double,
        peak: Double,
        current: Double,
        settings: ProfitProtectionSettings,
        health: MarketHealthScore,
        consecutiveLosses: Int
    ): ProfitProtectionSnapshot {
        // Non-finite inputs or a non-positive start cannot yield percentages, so only a reason is
        // returned.
        if (!start.isFinite() || start <= 0.0 || !peak.isFinite() || !current.isFinite()) {
            return ProfitProtectionSnapshot(reason = "자산 데이터 부족")
        }
        // Start 100, peak 106 and current 103 give profit 3.0, peakProfit 6.0 and giveback 3.0
        // points.
        val profit = (current / start - 1.0) * 100.0
        val peakProfit = (peak / start - 1.0) * 100.0
        val giveback = (peakProfit - profit).coerceAtLeast(0.0)
        val level = when {
            peakProfit >= settings.level4Percent -> 4
            peakProfit >= settings.level3Percent -> 3
            peakProfit >= settings.level2Percent -> 2
            peakProfit >= settings.level1Percent -> 1
            else -> 0
        }
        // A tier needs its giveback threshold as well, and if that is not met the next lower tier
        // is tried.
        val state = when {
            peakProfit >= settings.level4Percent && giveback >= settings.lockedGivebackPercentPoints -> ProfitProtectionState.PROFIT_LOCKED
            peakProfit >= settings.level3Percent && giveback >= settings.defenseGivebackPercentPoints -> ProfitProtectionState.PROFIT_DEFENSE
            peakProfit >= settings.level2Percent && giveback >= settings.cautionGivebackPercentPoints -> ProfitProtectionState.PROFIT_CAUTION
            profit > 0.0 -> ProfitProtectionState.PROFIT_RUNNING
            else -> ProfitProtectionState.NORMAL
        }
        // Three or more consecutive losses cap sizing at 0.7, and five or more at 0.5.
        val streakCap = if (consecutiveLosses >= 5) 0.5 else if (consecutiveLosses >= 3) 0.7 else 1.0
        val rawLimit = when (state) {
            ProfitProtectionState.PROFIT_LOCKED -> 0.0
            ProfitProtectionState.PROFIT_DEFENSE -> settings.defenseMultiplier
            ProfitProtectionState.PROFIT_CAUTION -> settings.cautionMultiplier
            else -> 1.0
        }.coerceIn(0.0, 1.0)
        // The stricter limit wins, so four losses with a caution multiplier of 0.8 give 0.7.
        val limit = minOf(rawLimit, streakCap)
        // Only the locked state blocks entry, and settings can allow entry even then.
        val entryAllowed = state != ProfitProtectionState.PROFIT_LOCKED || settings.lockedEntryAllowed
        val reason = when (state) {
            ProfitProtectionState.PROFIT_CAUTION -> "고점 수익 %.2f%% 대비 %.2f%%p 반납 — 비중 축소".format(peakProfit, giveback)
            ProfitProtectionState.PROFIT_DEFENSE -> "고점 수익 반납 확대 — 신규 비중 ${"%.0f".format(100 * limit)}% 방어"
            ProfitProtectionState.PROFIT_LOCKED -> "고점 수익 반납 한도 초과 — 신규 진입 잠금"
            ProfitProtectionState.PROFIT_RUNNING -> "수익 추세 유지, 목표 도달만으로 거래 중지하지 않음"
            ProfitProtectionState.NORMAL -> if (consecutiveLosses >= 3) "연속 손실로 보수적 비중 적용" else "정상 수익 보호 상태"
        } + if (health.level != MarketHealthLevel.HEALTHY) " / Market Health ${health.score.toInt()}" else ""
        // Drawdown is measured against the peak, so peak 106 and current 103 give about -2.83.
        return ProfitProtectionSnapshot(
            start,
            current,
            peak,
            profit,
            peakProfit,
            if (peak > 0.0) (current / peak - 1.0) * 100.0 else 0.0,
            giveback,
            state,
            level,
            limit,
            entryAllowed,
            reason
        )
    }
}
