/*
 * Lists the four stages of a breakout-then-retest pattern.
 */
package com.example.bithumbtrader

enum class BreakoutRetestState { NONE, BREAKOUT, WAITING_RETEST, RETEST_CONFIRMED }
