package com.example.bithumbtrader

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

object NewsRssParser {
    fun parse(xml: String, sourceUrl: String, tier: NewsSourceTier): List<NewsRawItem> {
        // Lazy match so each item stops at its own closing tag; items without a title are dropped.
        return Regex("<item\\b[^>]*>([\\s\\S]*?)</item>", RegexOption.IGNORE_CASE).findAll(xml).mapNotNull {
            val body = it.groupValues[1]; val title = tag(body, "title") ?: return@mapNotNull null
            // A missing pubDate falls back to now; HTML tags in the description become spaces.
            NewsRawItem(sourceUrl, tier, tag(body, "pubDate")?.let(::parseDate) ?: System.currentTimeMillis(), decode(tag(body, "link") ?: sourceUrl), decode(title).trim(), decode(tag(body, "description") ?: "").replace(Regex("<[^>]+>"), " ").trim())
        }.toList()
    }
    // Inner text of the first <name ...>...</name> element, or null if absent
    private fun tag(body: String, name: String) = Regex("<$name(?:\\s[^>]*)?>([\\s\\S]*?)</$name>", RegexOption.IGNORE_CASE).find(body)?.groupValues?.get(1)
    /**
     * Only &amp; and &quot; are unescaped; '+' and '%' are kept as they appear in the feed.
     */
    private fun decode(value: String) = value.replace("&amp;", "&").replace("&quot;", "\"")
    // RFC 1123 date to epoch millis; falls back to the current time when unparsable
    private fun parseDate(value: String): Long = runCatching { ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() }.getOrDefault(System.currentTimeMillis())
}
