/*
 * Immutable state for regime strategy sets, holding the active decision, the parameter-set
 * catalog, accuracy and shadow-comparison stats, and switch bookkeeping. Every field has a
 * default, so a no-argument instance starts on the BASELINE set under MarketRegime.UNKNOWN.
 */
package com.example.bithumbtrader

/**
 * previousSetId starts as BASELINE, the same set id the default active decision uses.
 */
data class RegimeStrategySetState(
    val active: RegimeStrategySetDecision = RegimeStrategySetDecision(
        MarketRegime.UNKNOWN,
        "BASELINE",
        "기준선",
        false,
        true,
        false,
        "국면 세트 대기",
        75.0,
        55.0,
        -2.5,
        6.0,
        2.5,
        3,
        20.0,
        80.0,
        45.0
    ),
    val catalog: List<RegimeStrategyParameterSet> = RegimeStrategySetCatalog.defaults(),
    val accuracy: RegimeAccuracyStats = RegimeAccuracyStats(),
    val shadow: RegimeSetShadowComparison = RegimeSetShadowComparison(),
    val lastSwitchedAt: Long = 0L,
    val previousSetId: String = "BASELINE"
)
