/*
 * Replays a finished trade under an alternative exit rule and returns the profit rate, exit label
 * and holding time that rule would have given. It uses the entry price, the trade's high and low,
 * the actual result, an ATR percentage and optional prices 30 and 60 minutes later. Every rate is
 * a percent relative to entry. simulate keeps no state, and each call looks at one rule only.
 */
package com.example.bithumbtrader

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object CounterfactualExitSimulator {

    /**
     * One simulated outcome: pnlRate in percent, reason as a rule label or the actual exit reason,
     * and the assumed holding time in minutes.
     */
    data class SimulatedExit(
        val pnlRate: Double,
        val reason: String,
        val holdingMinutes: Long
    )

    /**
     * Where a rule's condition is not met, the branch usually returns the actual pnl, reason and
     * holding time, so a rule that would not have fired reports the trade as it really went.
     */
    fun simulate(
        type: CounterfactualExitType,
        entryPrice: Double,
        highestPrice: Double,
        lowestPrice: Double,
        currentOrFinalPrice: Double,
        actualPnlRate: Double,
        actualExitReason: String,
        actualHoldingMinutes: Long,
        atrPercent: Double = 1.5,
        post30mPrice: Double? = null,
        post60mPrice: Double? = null
    ): SimulatedExit {
        /**
         * A non-positive entry price would break the ratios below through a zero divisor or a
         * flipped sign, so the actual outcome is returned unchanged.
         */
        if (entryPrice <= 0) return SimulatedExit(actualPnlRate, actualExitReason, actualHoldingMinutes)

        /**
         * Maximum favorable excursion in percent: an entry of 100 with a high of 106 gives +6.0,
         * which reaches the take-profit threshold used by the stop rules.
         */
        val mfePercent = if (entryPrice > 0) ((highestPrice / entryPrice) - 1.0) * 100.0 else 0.0
        /**
         * Maximum adverse excursion, which is negative when the low fell below entry: an entry of
         * 100 with a low of 97 gives -3.0.
         */
        val maePercent = if (entryPrice > 0) ((lowestPrice / entryPrice) - 1.0) * 100.0 else 0.0

        return when (type) {
            CounterfactualExitType.CURRENT_EXIT -> {
                SimulatedExit(actualPnlRate, actualExitReason, actualHoldingMinutes)
            }
            CounterfactualExitType.STOP_MINUS_2_5 -> {
                // The stop is checked before the take profit, so a trade that dipped to -2.5% and
                // also reached +6% is recorded as stopped out, with its holding time capped at 15
                // minutes.
                if (maePercent <= -2.5) {
                    SimulatedExit(-2.5, "STOP_-2.5", min(actualHoldingMinutes, 15L))
                } else if (mfePercent >= 6.0) {
                    SimulatedExit(6.0, "TAKE_PROFIT", actualHoldingMinutes) // apply standard take profit
                } else {
                    SimulatedExit(actualPnlRate, actualExitReason, actualHoldingMinutes)
                }
            }
            CounterfactualExitType.STOP_MINUS_3_0 -> {
                if (maePercent <= -3.0) {
                    SimulatedExit(-3.0, "STOP_-3.0", min(actualHoldingMinutes, 20L))
                } else if (mfePercent >= 6.0) {
                    SimulatedExit(6.0, "TAKE_PROFIT", actualHoldingMinutes)
                } else {
                    // If neither threshold was hit, the trade is treated as held 30 minutes longer
                    // and priced at post30mPrice. It falls back to the actual pnl when that price
                    // is missing or not positive.
                    val updatedPnl = if (post30mPrice != null && post30mPrice > 0) {
                        ((post30mPrice / entryPrice) - 1.0) * 100.0
                    } else {
                        actualPnlRate
                    }
                    SimulatedExit(updatedPnl, "HELD_POST_3.0_STOP", actualHoldingMinutes + 30)
                }
            }
            CounterfactualExitType.STOP_MINUS_4_0 -> {
                if (maePercent <= -4.0) {
                    SimulatedExit(-4.0, "STOP_-4.0", min(actualHoldingMinutes, 25L))
                } else if (mfePercent >= 6.0) {
                    SimulatedExit(6.0, "TAKE_PROFIT", actualHoldingMinutes)
                } else {
                    // Works like the -3.0 case, but uses the 60-minute price and adds 60 minutes.
                    val updatedPnl = if (post60mPrice != null && post60mPrice > 0) {
                        ((post60mPrice / entryPrice) - 1.0) * 100.0
                    } else {
                        actualPnlRate
                    }
                    SimulatedExit(updatedPnl, "HELD_POST_4.0_STOP", actualHoldingMinutes + 60)
                }
            }
            CounterfactualExitType.ATR_STOP -> {
                // The stop distance is twice the ATR percent, with a floor of 2.0; the default
                // atrPercent of 1.5 gives 3.0.
                val dynamicStop = max(2.0, atrPercent * 2.0)
                // The excursion's magnitude is compared with the stop distance. The loss booked is
                // the stop distance itself, not the low.
                if (abs(maePercent) >= dynamicStop) {
                    SimulatedExit(-dynamicStop, "ATR_STOP", actualHoldingMinutes)
                } else if (mfePercent >= 6.0) {
                    SimulatedExit(6.0, "TAKE_PROFIT", actualHoldingMinutes)
                } else {
                    SimulatedExit(actualPnlRate, actualExitReason, actualHoldingMinutes)
                }
            }
            CounterfactualExitType.VOLATILITY_ADAPTIVE_STOP -> {
                // The ATR percent times 2.2 is clamped between 2.0 and 4.5. The default 1.5 gives
                // 3.3, while 2.5 would give 5.5 and is clamped to 4.5.
                val dynamicStop = max(2.0, min(4.5, atrPercent * 2.2))
                if (abs(maePercent) >= dynamicStop) {
                    SimulatedExit(-dynamicStop, "VOL_ADAPTIVE_STOP", actualHoldingMinutes)
                } else if (mfePercent >= 6.0) {
                    SimulatedExit(6.0, "TAKE_PROFIT", actualHoldingMinutes)
                } else {
                    SimulatedExit(actualPnlRate, actualExitReason, actualHoldingMinutes)
                }
            }
            // The holding time is extended by 45 minutes even when the pnl falls back to the
            // actual value.
            CounterfactualExitType.NO_EARLY_STOP_SHADOW -> {
                // Use the price at 60 mins if available, else 30 mins, else the actual PnL
                val updatedPnl = if (post60mPrice != null && post60mPrice > 0) {
                    ((post60mPrice / entryPrice) - 1.0) * 100.0
                } else if (post30mPrice != null && post30mPrice > 0) {
                    ((post30mPrice / entryPrice) - 1.0) * 100.0
                } else {
                    actualPnlRate
                }
                SimulatedExit(updatedPnl, "NO_EARLY_STOP_SHADOW", actualHoldingMinutes + 45)
            }
            CounterfactualExitType.TIME_30M -> {
                val updatedPnl = if (post30mPrice != null && post30mPrice > 0) {
                    ((post30mPrice / entryPrice) - 1.0) * 100.0
                } else {
                    actualPnlRate
                }
                // The holding time is fixed at 30 minutes whatever the actual duration was.
                SimulatedExit(updatedPnl, "TIME_30M_EXIT", 30L)
            }
            CounterfactualExitType.TIME_60M -> {
                val updatedPnl = if (post60mPrice != null && post60mPrice > 0) {
                    ((post60mPrice / entryPrice) - 1.0) * 100.0
                } else {
                    actualPnlRate
                }
                SimulatedExit(updatedPnl, "TIME_60M_EXIT", 60L)
            }
            CounterfactualExitType.WIDER_TRAILING -> {
                // If the trade reached +3.5% and gave back at least 3.5%, exit 3.5% below the peak (at least +0.5%)
                val widerDrawdownLimit = 3.5
                // Example: a peak of +5.0 and an actual result of +1.0 give back 4.0, so the exit
                // is max(0.5, 1.5) = +1.5, and 10 minutes are added to the holding time.
                if (mfePercent >= 3.5 && (mfePercent - actualPnlRate) >= widerDrawdownLimit) {
                    val trailingExitPnl = max(0.5, mfePercent - widerDrawdownLimit)
                    SimulatedExit(trailingExitPnl, "WIDER_TRAILING", actualHoldingMinutes + 10)
                } else {
                    SimulatedExit(actualPnlRate, actualExitReason, actualHoldingMinutes)
                }
            }
            CounterfactualExitType.ATR_TRAILING -> {
                // The trailing distance is 1.8 times the ATR percent, with a floor of 2.0. With
                // the default 1.5 it is 2.7, so a +4.0 peak that ended at +1.0 exits at max(0.5,
                // 1.3) = +1.3.
                val dynamicDrawdownLimit = max(2.0, atrPercent * 1.8)
                if (mfePercent >= dynamicDrawdownLimit && (mfePercent - actualPnlRate) >= dynamicDrawdownLimit) {
                    val trailingExitPnl = max(0.5, mfePercent - dynamicDrawdownLimit)
                    SimulatedExit(trailingExitPnl, "ATR_TRAILING", actualHoldingMinutes + 10)
                } else {
                    SimulatedExit(actualPnlRate, actualExitReason, actualHoldingMinutes)
                }
            }
            else -> {
                // CURRENT_TRAILING, SCORE_DROP_EXIT and REGIME_EXIT have no branch of their own
                // and end up here, reporting the actual outcome.
                SimulatedExit(actualPnlRate, actualExitReason, actualHoldingMinutes)
            }
        }
    }
}
