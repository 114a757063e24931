/*
 * Counts cache hits and misses and derives the hit fraction from them.
 */
package com.example.bithumbtrader

data class CacheMetrics(
    val hits: Int = 0,
    val misses: Int = 0
) {
    /**
     * Returns 0.0 when nothing was counted, which avoids dividing by zero; for example, 3 hits and
     * 1 miss give 0.75.
     */
    val hitRate: Double
        get() = if (hits + misses == 0) 0.0 else hits.toDouble() / (hits + misses)
}
