/*
 * Turns one raw ticker JSON text into a TickerModel, or into null when the frame cannot be used.
 * It decodes through one shared Moshi adapter, then rejects or fills in fields.
 */
package com.example.bithumbtrader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object BithumbWebSocketTickerParser {
    private val adapter: JsonAdapter<BithumbWebSocketTickerMessage> = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
        .adapter(BithumbWebSocketTickerMessage::class.java)

    fun parse(text: String): TickerModel? {
        // Malformed JSON throws inside fromJson, and runCatching turns that into null.
        val dto = runCatching { adapter.fromJson(text) }.getOrNull() ?: return null
        val market = dto.code ?: return null
        if (!market.startsWith("KRW-")) return null
        // A missing, NaN, infinite, zero or negative price drops the frame. Other non-finite or
        // missing numbers become 0.0, and a missing timestamp becomes the current time.
        val price = dto.tradePrice?.takeIf { it.isFinite() && it > 0.0 } ?: return null
        return TickerModel(
            market = market,
            tradePrice = price,
            accTradePrice24h = dto.accTradePrice24h?.takeIf { it.isFinite() } ?: 0.0,
            signedChangeRate = dto.signedChangeRate?.takeIf { it.isFinite() } ?: 0.0,
            tradeVolume = dto.tradeVolume?.takeIf { it.isFinite() } ?: 0.0,
            timestamp = dto.timestamp ?: System.currentTimeMillis()
        )
    }
}
