/*
 * Parses a raw exchange name; null, blank or unknown values fall back to BITHUMB.
 */
package com.example.bithumbtrader

enum class ExchangeId {
    BITHUMB,
    UPBIT;

    companion object {
        fun from(raw: String?): ExchangeId = when (raw?.trim()?.uppercase()) {
            "UPBIT" -> UPBIT
            else -> BITHUMB
        }
    }
}
