/*
 * Maps a Bithumb market code to a Bybit symbol via a fixed base-asset table; unlisted bases return
 * UNSUPPORTED with a null symbol.
 */
package com.example.bithumbtrader

object DerivativeSymbolMapper {
    private val known = mapOf(
        "BTC" to "BTCUSDT",
        "ETH" to "ETHUSDT",
        "XRP" to "XRPUSDT",
        "SOL" to "SOLUSDT",
        "DOGE" to "DOGEUSDT",
        "ADA" to "ADAUSDT",
        "DOT" to "DOTUSDT",
        "AVAX" to "AVAXUSDT",
        "LINK" to "LINKUSDT",
        "TRX" to "TRXUSDT",
        "SUI" to "SUIUSDT",
        "TON" to "TONUSDT"
    )

    fun map(market: String): DerivativeMarketMapping {
        // Prefix removal is case-sensitive and runs before uppercasing: "KRW-btc" gives BTC, but
        // "krw-btc" gives "KRW-BTC", which finds no entry.
        val base = market.removePrefix("KRW-").uppercase()
        val symbol = known[base]
        return if (symbol != null) {
            DerivativeMarketMapping(market, symbol, DerivativeSupportStatus.SUPPORTED)
        } else {
            DerivativeMarketMapping(market, null, DerivativeSupportStatus.UNSUPPORTED)
        }
    }
}
