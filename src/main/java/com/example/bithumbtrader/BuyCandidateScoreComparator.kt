/*
 * Reverses natural score order by swapping compareValues arguments, so score 0.9 sorts before 0.4.
 */
package com.example.bithumbtrader

import java.util.Comparator
import kotlin.comparisons.compareValues

class BuyCandidateScoreComparator : Comparator<StrategySignalModel> {
    // Highest score first
    override fun compare(a: StrategySignalModel, b: StrategySignalModel): Int = compareValues(b.score, a.score)
}
