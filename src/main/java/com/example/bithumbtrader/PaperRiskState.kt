/*
 * Enumerates four paper-trading risk states, beginning with NORMAL.
 */
package com.example.bithumbtrader

enum class PaperRiskState { NORMAL, PAPER_CAUTION, PAPER_DEFENSE, PAPER_SHADOW_MODE }
