/*
 * Lists the stages a scan can report, from IDLE to COMPLETE.
 */
package com.example.bithumbtrader

enum class ScanStage {
    IDLE,
    LOADING_MARKETS,
    TICKER,
    POSITION_FAST_LANE,
    FAST_SCAN,
    DEEP_SCAN,
    ENTRY_TIMING,
    SCALPING_AI,
    LIQUIDITY,
    NET_EDGE,
    RISK,
    ORDER,
    POST_PROCESSING,
    COMPLETE
}
