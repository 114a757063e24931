/*
 * The three outcomes that `OpportunityCostEngine.evaluate` can pick for a held market.
 */
package com.example.bithumbtrader

enum class OpportunityAction { KEEP, ROTATE, DO_NOTHING }
