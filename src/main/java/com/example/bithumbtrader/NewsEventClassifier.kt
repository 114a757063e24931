/*
 * Turns a news item's title and summary into an event type and then into a score triple. Neither
 * function keeps state, and `analyze` takes the type as a parameter rather than calling `classify`
 * itself. Both join title and summary and lowercase the result with the Korean locale, then test
 * for plain substrings, so a keyword also matches inside a longer word.
 */
package com.example.bithumbtrader

import java.util.Locale

import kotlin.Triple

object NewsEventClassifier {

    fun classify(title: String, summary: String): NewsEventType {
        val text = "$title $summary".lowercase(Locale.KOREA)

        // Branches are tried top to bottom and the first match wins. For example, "delisting" also
        // contains "listing" and "상장폐지" contains "상장", but DELISTING is checked before LISTING, so
        // both land there.
        return when {
            text.containsAnyEvent("hack", "hacked", "exploit", "해킹", "익스플로잇") -> NewsEventType.HACK

            text.containsAnyEvent("security incident", "보안 사고", "취약점") -> NewsEventType.SECURITY_INCIDENT

            text.containsAnyEvent(
                "delist",
                "delisting",
                "상장폐지",
                "거래지원 종료"
            ) -> NewsEventType.DELISTING

            text.containsAnyEvent("listing", "listed", "상장") -> NewsEventType.LISTING

            text.containsAnyEvent("halt", "suspend", "입출금 정지", "거래 중단") -> {
                NewsEventType.EXCHANGE_NOTICE
            }

            text.containsAnyEvent("etf") -> NewsEventType.ETF

            text.containsAnyEvent("unlock", "token unlock", "언락") -> NewsEventType.TOKEN_UNLOCK

            text.containsAnyEvent("mainnet", "upgrade", "업그레이드", "메인넷") -> {
                NewsEventType.NETWORK_UPGRADE
            }

            text.containsAnyEvent("outage", "network failure", "장애", "네트워크 중단") -> {
                NewsEventType.NETWORK_FAILURE
            }

            // Any macro keyword yields MACRO_NEGATIVE. `classify` never returns MACRO_POSITIVE,
            // STABLECOIN_RISK or SUPPLY_CHANGE, though `analyze` scores them.
            text.containsAnyEvent("fomc", "cpi", "interest rate", "금리", "인플레이션") -> {
                NewsEventType.MACRO_NEGATIVE
            }

            // A ban term must appear as well for a negative result; any other mention of
            // regulation or approval counts as positive.
            text.containsAnyEvent("regulation", "법안", "규제", "승인") -> {
                if (text.containsAnyEvent("ban", "금지", "제재")) {
                    NewsEventType.REGULATION_NEGATIVE
                } else {
                    NewsEventType.REGULATION_POSITIVE
                }
            }

            text.containsAnyEvent("partnership", "협력", "파트너십") -> NewsEventType.PARTNERSHIP

            text.containsAnyEvent("rumor", "rumour", "소문", "미확인") -> NewsEventType.RUMOR

            else -> NewsEventType.OTHER
        }
    }

    /**
     * Returns (sentiment, source weight on a 0–100 scale, market impact). For example, a LISTING
     * item from TIER_B gives roughly (0.70, 80, 50).
     */
    fun analyze(
        type: NewsEventType,
        title: String,
        summary: String,
        tier: NewsSourceTier
    ): Triple<Double, Double, Double> {
        val text = "$title $summary".lowercase(Locale.KOREA)

        // Types not listed here, such as EXCHANGE_NOTICE and OTHER, fall back to keyword sentiment
        // of the text.
        val structuralSentiment = when (type) {
            NewsEventType.HACK,
            NewsEventType.SECURITY_INCIDENT,
            NewsEventType.DELISTING,
            NewsEventType.NETWORK_FAILURE,
            NewsEventType.REGULATION_NEGATIVE,
            NewsEventType.MACRO_NEGATIVE,
            NewsEventType.STABLECOIN_RISK -> -0.90

            NewsEventType.LISTING,
            NewsEventType.PARTNERSHIP,
            NewsEventType.NETWORK_UPGRADE,
            NewsEventType.REGULATION_POSITIVE,
            NewsEventType.MACRO_POSITIVE,
            NewsEventType.ETF -> 0.70

            NewsEventType.TOKEN_UNLOCK,
            NewsEventType.SUPPLY_CHANGE -> -0.35

            NewsEventType.RUMOR -> 0.00

            else -> keywordSentiment(text)
        }

        // This `when` has no else branch, so it must cover every tier; adding a tier requires a
        // case here.
        val sourceWeight = when (tier) {
            NewsSourceTier.TIER_A -> 0.95
            NewsSourceTier.TIER_B -> 0.80
            NewsSourceTier.TIER_C -> 0.60
            NewsSourceTier.TIER_D -> 0.25
        }

        // EXCHANGE_NOTICE gets a high impact here, while its sentiment comes only from keywords.
        val marketImpact = when (type) {
            NewsEventType.HACK,
            NewsEventType.SECURITY_INCIDENT,
            NewsEventType.DELISTING,
            NewsEventType.STABLECOIN_RISK -> 95.0

            NewsEventType.NETWORK_FAILURE,
            NewsEventType.REGULATION_NEGATIVE,
            NewsEventType.EXCHANGE_NOTICE -> 85.0

            NewsEventType.MACRO_NEGATIVE,
            NewsEventType.MACRO_POSITIVE,
            NewsEventType.ETF -> 75.0

            else -> 50.0
        }

        return Triple(
            structuralSentiment,
            sourceWeight * 100.0,
            marketImpact
        )
    }

    /**
     * Rising words are checked first, so text containing both "surge" and "drop" scores +0.35.
     */
    private fun keywordSentiment(text: String): Double {
        return when {
            text.containsAnyEvent("rise", "surge", "positive", "상승", "호재") -> 0.35
            text.containsAnyEvent("fall", "drop", "negative", "하락", "악재") -> -0.35
            else -> 0.0
        }
    }

    /**
     * The match is case-sensitive, so it relies on callers passing lowercased text and lowercase
     * keywords.
     */
    private fun String.containsAnyEvent(vararg keywords: String): Boolean {
        return keywords.any { contains(it) }
    }
}
