/*
 * Five-level grading of a trading session, ordered from EXCELLENT to AVOID.
 */
package com.example.bithumbtrader

enum class TradingSessionQuality { EXCELLENT, GOOD, NORMAL, WEAK, AVOID }
