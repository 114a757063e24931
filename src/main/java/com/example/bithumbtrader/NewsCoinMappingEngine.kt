/*
 * Maps a news item's title and summary to KRW market codes and a scope. The combined text is
 * lowercased, and each alias hit is turned into its market code. Duplicate codes, such as those
 * from "btc" and "bitcoin" together, collapse to one. If no alias survives, a market-wide keyword
 * returns the available markets as MARKET. Otherwise one market gives COIN, several give SECTOR,
 * and no match at all still gives COIN with an empty list.
 */
package com.example.bithumbtrader

import java.util.Locale

object NewsCoinMappingEngine {
    private val aliases = mapOf(
        "bitcoin" to "KRW-BTC", "btc" to "KRW-BTC", "비트코인" to "KRW-BTC",
        "ethereum" to "KRW-ETH", "eth" to "KRW-ETH", "이더리움" to "KRW-ETH",
        "xrp" to "KRW-XRP", "ripple" to "KRW-XRP", "리플" to "KRW-XRP",
        "solana" to "KRW-SOL", "sol" to "KRW-SOL", "솔라나" to "KRW-SOL",
        "dogecoin" to "KRW-DOGE", "doge" to "KRW-DOGE", "도지코인" to "KRW-DOGE",
        "cardano" to "KRW-ADA", "ada" to "KRW-ADA", "에이다" to "KRW-ADA",
        "polkadot" to "KRW-DOT", "dot" to "KRW-DOT", "폴카닷" to "KRW-DOT",
        "avalanche" to "KRW-AVAX", "avax" to "KRW-AVAX", "아발란체" to "KRW-AVAX",
        "chainlink" to "KRW-LINK", "link" to "KRW-LINK", "체인링크" to "KRW-LINK"
    )
    // An alias matches only when no ASCII letter or digit is directly beside it.
    private val aliasPatterns = aliases.mapKeys { (alias, _) -> Regex("(?<![a-z0-9])" + Regex.escape(alias) + "(?![a-z0-9])") }
    /**
     * These words are matched as plain substrings, so unlike the aliases they can fire inside
     * longer words.
     */
    private val marketWideWords = listOf("market", "crypto market", "bitcoin etf", "fomc", "cpi", "금리", "규제", "가상자산 시장", "시장 전체")

    fun map(title: String, summary: String, availableMarkets: Set<String>): Pair<List<String>, NewsScope> {
        val text = "$title $summary".lowercase(Locale.KOREA)
        // An alias matches as a whole word (aliasPatterns). An empty availableMarkets disables the
        // filter.
        val matched = aliasPatterns.filterKeys { it.containsMatchIn(text) }.values.distinct().filter { availableMarkets.isEmpty() || it in availableMarkets }
        // With an empty availableMarkets, a market-wide hit returns an empty list marked MARKET.
        if (matched.isEmpty() && marketWideWords.any { text.contains(it) }) return availableMarkets.toList() to NewsScope.MARKET
        return matched to if (matched.size > 1) NewsScope.SECTOR else NewsScope.COIN
    }
}
