/*
 * Builds and parses keys of the form exchange name, colon, trimmed upper-cased market, so that
 * positions, duplicates and re-entry stay per exchange; for example BITHUMB with " krw-btc" gives
 * "BITHUMB:KRW-BTC".
 */
package com.example.bithumbtrader

object ExchangeIsolation {
    fun positionKey(exchange: ExchangeId, market: String): String =
        "${exchange.name}:${market.trim().uppercase()}"

    fun positionKey(exchange: String?, market: String): String =
        positionKey(ExchangeId.from(exchange), market)

    fun duplicateKey(exchange: ExchangeId, market: String, decisionId: String): String =
        "${exchange.name}:${market.trim().uppercase()}:${decisionId.trim()}"

    fun reentryKey(exchange: ExchangeId, market: String): String =
        positionKey(exchange, market)

    fun parseExchange(positionKey: String): ExchangeId {
        val idx = positionKey.indexOf(':')
        // A key with no colon, or with a colon first, names no exchange, so it falls back to
        // BITHUMB.
        if (idx <= 0) {
            return ExchangeId.BITHUMB
        }
        return ExchangeId.from(positionKey.substring(0, idx))
    }

    fun parseMarket(positionKey: String): String {
        val idx = positionKey.indexOf(':')
        // A key without a colon is treated as the whole market; only the first colon splits, so
        // any later colons stay in the market.
        return if (idx < 0) positionKey else positionKey.substring(idx + 1)
    }

    fun alreadyHoldingBlocks(
        heldKeys: Set<String>,
        exchange: ExchangeId,
        market: String,
    ): Boolean = positionKey(exchange, market) in heldKeys

    /**
     * A daily-loss lock blocks only candidates on the locked exchange; a null lock blocks nothing.
     */
    fun dailyLossBlocksSameExchangeOnly(
        lockedExchange: ExchangeId?,
        candidateExchange: ExchangeId,
    ): Boolean = lockedExchange != null && lockedExchange == candidateExchange
}
