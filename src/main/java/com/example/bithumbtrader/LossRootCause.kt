package com.example.bithumbtrader

/**
 * Causes returned by LossRootCauseEngine.analyze. UNKNOWN also marks profitable or break-even
 * trades, not only unexplained losses.
 */
enum class LossRootCause {
    BAD_ENTRY,           // 진입 타이밍 자체가 좋지 않음
    EARLY_STOP,          // 손절이 너무 빨랐음 (조기 손절)
    EARLY_TRAILING,      // Trailing Stop이 너무 타이트하여 조기 청산
    BAD_EXIT,
    REAL_BAD_TRADE,      // 진입 후 계속 하락한 진짜 불량 거래
    EXECUTION_COST_LOSS, // 수수료+슬리피지+스프레드 비용으로 손실
    FALSE_BREAKOUT,      // 가짜 돌파 후 되돌림
    REGIME_CHANGE,       // 하락장 국면 전환으로 인한 추세 훼손
    LIQUIDITY_FAILURE,   // 유동성 부족 / 스프레드 확대
    NEWS_EVENT,          // 악재 뉴스 발생
    CRASH_EVENT,         // 급락 국면 동반 손실
    REENTRY_FAILURE,     // 재진입 실패
    UNKNOWN              // 알 수 없는 원인
}
