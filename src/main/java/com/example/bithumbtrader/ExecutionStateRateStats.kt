/*
 * Holds per-window counts of execution states and the rate of insufficient execution data, which
 * is null rather than zero when no data exists.
 */
package com.example.bithumbtrader

/**
 * 실행 상태 비율 통계.
 * 거짓 0.0 금지 — 데이터 없으면 null.
 */
data class ExecutionStateRateStats(
    val windowLabel: String,
    val total: Int,
    val counts: Map<String, Int>,
    val executionDataInsufficientRate: Double?,
    val pipelineDegraded: Boolean,
    val note: String = ""
) {
    companion object {
        /**
         * Builds the empty case for a window: zero total, no counts, a null rate, not degraded,
         * and a note reading NO_RUNTIME_DATA.
         */
        fun noRuntime(windowLabel: String) = ExecutionStateRateStats(
            windowLabel = windowLabel,
            total = 0,
            counts = emptyMap(),
            executionDataInsufficientRate = null,
            pipelineDegraded = false,
            note = "NO_RUNTIME_DATA"
        )
    }
}
