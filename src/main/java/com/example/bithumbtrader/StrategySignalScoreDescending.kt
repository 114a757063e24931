package com.example.bithumbtrader

import kotlin.comparisons.compareValues

// Orders strategy signals by score, highest first.
class StrategySignalScoreDescending : Comparator<StrategySignalModel> {
    /**
     * Arguments are swapped so higher scores sort first.
     */
    override fun compare(a: StrategySignalModel, b: StrategySignalModel): Int = compareValues(b.score, a.score)
}
