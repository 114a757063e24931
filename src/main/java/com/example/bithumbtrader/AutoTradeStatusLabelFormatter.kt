/*
 * Formats a label-and-percent pair without scaling, so ("A", 42.4) becomes "A 42%".
 */
package com.example.bithumbtrader

object AutoTradeStatusLabelFormatter : (Pair<String, Double>) -> CharSequence {
    override fun invoke(it: Pair<String, Double>): CharSequence = "${it.first} ${String.format("%.0f", it.second)}%"
}
