/*
 * Flags a candidate event as already stored when any saved row shares its fingerprint, or has the
 * same event type within one hour and at least 80% title-token overlap.
 */
package com.example.bithumbtrader

import kotlin.math.abs

object NewsDeduplicator {
    /**
     * Example: titles with 4 shared tokens out of 5 distinct score 0.8 and count as duplicates.
     */
    fun isDuplicate(candidate: NewsEventModel, existing: List<NewsEventEntity>): Boolean =
        existing.any { saved ->
            saved.fingerprint == candidate.fingerprint ||
                (saved.eventType == candidate.eventType.name &&
                    abs(saved.publishedAt - candidate.publishedAt) <= 60 * 60 * 1000L &&
                    similarity(saved.title, candidate.title) >= 0.80)
        }

    // Jaccard similarity of the normalized title tokens longer than one character
    private fun similarity(left: String, right: String): Double {
        val leftTokens = NewsFingerprint.normalize(left).split(" ").filter { it.length > 1 }.toSet()
        val rightTokens = NewsFingerprint.normalize(right).split(" ").filter { it.length > 1 }.toSet()
        // Empty token sets return 0.0, so the division below never divides by zero.
        if (leftTokens.isEmpty() || rightTokens.isEmpty()) return 0.0
        return leftTokens.intersect(rightTokens).size.toDouble() / leftTokens.union(rightTokens).size.toDouble()
    }
}
