package com.example.bithumbtrader

/**
 * 국면 안정화 히스테리시스.
 *
 * - candidate(순간 후보)가 currentStable과 다를 때만 pending 전환 시작
 * - minConfidence 미달이면 pending 발동 안 함
 * - pending 전환은 confirmationsRequired회 연속 유지 시 확정
 * - currentStable 변경 시 stableSinceMillis 기록 → stableForMinutes 계산용
 * - CRASH는 예외 없이 즉시 stable 변경, 하지만 CRASH → 회복은 히스테리시스 적용
 */
class RegimeHysteresis(
    private val minConfidence: Double = 0.75,
    private val confirmationsRequired: Int = 3,
) {
    private var stable: MarketRegime = MarketRegime.UNKNOWN
    private var pending: MarketRegime = MarketRegime.UNKNOWN
    private var pendingCount: Int = 0
    private var stableSinceMillis: Long = 0L

    /**
     * 새 candidate를 받아 히스테리시스 적용 후 stable 국면을 포함한 스냅샷 반환.
     *
     * @param candidate 새 국면 후보 (classify 결과)
     * @param now 현재 시각
     */
    fun update(candidate: MarketRegimeSnapshot, now: Long = System.currentTimeMillis()): MarketRegimeSnapshot {
        // 최초 호출: 현재 국면으로 초기화 (candidate가 UNKNOWN이어도 첫 관측은 기록)
        if (stable == MarketRegime.UNKNOWN) {
            // UNKNOWN also marks the not-yet-initialized state, so an UNKNOWN first candidate
            // makes the next call initialize again.
            stable = candidate.regime
            stableSinceMillis = now
            return candidate.copy(durationMinutes = 0L)
        }

        // CRASH는 예외 없이 즉시 적용
        if (candidate.regime == MarketRegime.CRASH) {
            // CRASH skips the minConfidence check; a repeated CRASH keeps its original start time.
            if (stable != MarketRegime.CRASH) stableSinceMillis = now
            stable = MarketRegime.CRASH
            pending = MarketRegime.UNKNOWN
            pendingCount = 0
            return candidate.copy(durationMinutes = (now - stableSinceMillis).coerceAtLeast(0L) / 60_000L)
        }

        // candidate == stable: pending 리셋, 그대로 유지
        if (candidate.regime == stable) {
            // Any agreeing candidate cancels a partial switch.
            pending = MarketRegime.UNKNOWN
            pendingCount = 0
        } else if (candidate.confidence >= minConfidence) {
            // confidence 충분 시에만 pending 전환 발동
            if (pending == candidate.regime) {
                // Low-confidence candidates skip this branch and leave pending and its count
                // unchanged.
                pendingCount += 1
            } else {
                pending = candidate.regime
                pendingCount = 1
            }
            // With the default of 3, the third qualifying call switches; a value of 1 or less
            // switches at once.
            if (pendingCount >= confirmationsRequired) {
                stable = candidate.regime
                stableSinceMillis = now
                pending = MarketRegime.UNKNOWN
                pendingCount = 0
            }
        }
        // confidence 미달 시: pending 발동 안 함, stable 그대로 유지

        val stableForMinutes = (now - stableSinceMillis).coerceAtLeast(0L) / 60_000L
        // Only the regime is replaced by stable; confidence stays the candidate's. Minutes round
        // down, so 150,000 ms gives 2.
        return candidate.copy(regime = stable, durationMinutes = stableForMinutes)
    }

    fun current(): MarketRegime = stable

    /** 히스테리시스 상태 복원. */
    fun restore(regime: MarketRegime, since: Long = 0L) {
        // Restoring UNKNOWN makes the next update treat its candidate as a first observation.
        stable = regime
        this.stableSinceMillis = since
        pending = MarketRegime.UNKNOWN
        pendingCount = 0
    }

    /** 현재 pending 누적 횟수. */
    fun pendingConfirmations(): Int = pendingCount
}
