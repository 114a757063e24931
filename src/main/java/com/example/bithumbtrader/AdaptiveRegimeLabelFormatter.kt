/*
 * Formats a name-to-fraction entry as a rounded percent label, e.g. ("A", 0.256) gives "A 26%".
 */
package com.example.bithumbtrader

import java.util.Locale

object AdaptiveRegimeLabelFormatter : (Map.Entry<String, Double>) -> CharSequence {
    override fun invoke(entry: Map.Entry<String, Double>): CharSequence {
        return "${entry.key} ${String.format(Locale.KOREA, "%.0f", entry.value * 100)}%"
    }
}
