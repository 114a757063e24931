/*
 * Scores time-ordered PnL samples across three consecutive windows (train, validation, test), each
 * through StrategyPerformanceEngine.fromPnlRates. The result passes only when the later windows
 * show gains and a bounded drawdown.
 */
package com.example.bithumbtrader

object WalkForwardEvaluator {
    fun evaluate(returns: List<TimedPnl>, trainSize: Int, validationSize: Int, testSize: Int): WalkForwardResult {
        // Sorting comes before filtering, and non-finite rates are dropped, so the size check
        // below counts only usable samples.
        val clean = returns.sortedBy { it.time }.filter { it.pnlRate.isFinite() }
        // Sizes of 50/20/20 need at least 90 clean samples; any samples past that sum are ignored.
        if (trainSize <= 0 || validationSize <= 0 || testSize <= 0 || clean.size < trainSize + validationSize + testSize) {
            return WalkForwardResult(PerformanceStats(), PerformanceStats(), PerformanceStats(), false, "순차 데이터가 TRAIN/VALIDATION/TEST 윈도우보다 부족")
        }
        val train = StrategyPerformanceEngine.fromPnlRates(clean.take(trainSize).map { it.pnlRate })
        val validation = StrategyPerformanceEngine.fromPnlRates(clean.drop(trainSize).take(validationSize).map { it.pnlRate })
        // Dropping train plus validation keeps the windows adjacent and non-overlapping, so the
        // test window holds the latest samples.
        val test = StrategyPerformanceEngine.fromPnlRates(clean.drop(trainSize + validationSize).take(testSize).map { it.pnlRate })
        // Train stats never decide the outcome, and a test drawdown of -25 fails the check.
        val passed = validation.expectedReturnPercent > 0.0 && test.expectedReturnPercent > 0.0 && test.maxDrawdownPercent > -20.0
        return WalkForwardResult(train, validation, test, passed, if (passed) "미래 데이터 누출 없이 TEST 구간도 양호" else "검증 또는 테스트 구간 성과 부족")
    }
}
