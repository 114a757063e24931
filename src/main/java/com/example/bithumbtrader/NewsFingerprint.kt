/*
 * Builds a string key from a news item's normalized title, event type name, sorted symbols and
 * publish hour, joined by pipes.
 */
package com.example.bithumbtrader

import java.util.Locale

object NewsFingerprint {
    fun create(item: NewsRawItem, eventType: NewsEventType, symbols: List<String>): String {
        val title = normalize(item.title)
        // Integer division by 3,600,000 ms buckets by hour, so 7,200,000 and 10,799,999 both give
        // hour 2.
        val hour = item.publishedAt / 3_600_000L
        return title + "|" + eventType.name + "|" + symbols.sorted().joinToString(",") + "|" + hour
    }

    fun normalize(text: String): String = text.lowercase(Locale.KOREA)
        .replace(Regex("https?://\\S+"), "")
        .replace(Regex("[^\\p{L}\\p{N} ]"), " ")
        .replace(Regex("\\s+"), " ")
        .trim()
}
