package com.example.bithumbtrader

import kotlin.comparisons.compareValues

// Orders strategy signals by score, highest first.
class StrategySignalScoreDescending<T> : Comparator<T> {
    /**
     * Arguments are swapped so higher scores sort first; each cast throws if an element is not a
     * StrategySignalModel.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((b as StrategySignalModel).score, (a as StrategySignalModel).score)
}
