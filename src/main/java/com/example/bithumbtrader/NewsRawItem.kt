/*
 * Describes one fetched news article: its source and source tier, publish time, link, title and
 * summary.
 */
package com.example.bithumbtrader

data class NewsRawItem(
    val source: String,
    val sourceTier: NewsSourceTier,
    val publishedAt: Long,
    val url: String,
    val title: String,
    val summary: String = "",
)
