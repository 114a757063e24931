/*
 * Lists the dashboard sections; declaration order fixes each constant's ordinal and the order
 * returned by values().
 */
package com.example.bithumbtrader

enum class DashboardSection {
    CORE_ACCOUNT_SUMMARY,
    CURRENT_POSITIONS,
    BUY_CANDIDATES,
    MARKET_EXECUTION_STATUS,
    SCALPING_AI,
    GLOBAL_DERIVATIVES,
    MARKET_REGIME_HEALTH,
    NEWS_RISK,
    RESEARCH_SHADOW_OPPORTUNITY,
    OTHER_DETAILS
}
