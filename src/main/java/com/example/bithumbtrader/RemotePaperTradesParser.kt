/*
 * Turns a paper-trades response body into a RemotePaperTradesResponse, trying Moshi's reflective
 * Kotlin adapter first and falling back to org.json when that throws or yields no trades list. The
 * fallback keeps only array entries that are objects with non-blank market and side. A blank body
 * is rejected first, and a body that is not a JSON object makes the fallback throw.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.json.JSONArray
import org.json.JSONObject

object RemotePaperTradesParser {
    fun parse(body: String): RemotePaperTradesResponse {
        // Rejected up front, so neither parser sees an empty string.
        if (body.isBlank()) throw IllegalStateException("empty paper trades body")

        try {
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val adapter = moshi.adapter(RemotePaperTradesResponse::class.java)
            val res = adapter.fromJson(body)
            // Any Moshi failure is swallowed here, and a null or absent trades key also falls
            // through; trades returned on this path skip the market and side filter below.
            if (res != null && res.trades != null) return res
        } catch (_: Throwable) {
        }

        // Lenient manual parsing when Moshi fails or yields no trade list
        val root = JSONObject(body)
        // A missing or non-array trades value gives an empty list rather than an error.
        val tradesArray = root.optJSONArray("trades") ?: JSONArray()
        val trades = ArrayList<RemotePaperTrade>()
        for (i in 0 until tradesArray.length()) {
            val item = tradesArray.optJSONObject(i) ?: continue
            val market = item.optString("market", "")
            val side = item.optString("side", "")
            if (market.isBlank() || side.isBlank()) continue

            // Explicit JSON null is checked first so it maps straight to null.
            val decisionId = if (item.isNull("decisionId")) null else item.optString("decisionId", "").takeIf { it.isNotBlank() }
            val id = item.optString("id", "").takeIf { it.isNotBlank() }
            val exchange = item.optString("exchange", "").takeIf { it.isNotBlank() }
            val positionKey = item.optString("positionKey", "").takeIf { it.isNotBlank() }
            // Missing, non-numeric or non-positive times become null, e.g. "time": 0 gives null.
            val time = item.optLong("time", 0L).takeIf { it > 0L }
            // NaN marks a missing or non-numeric value, so a real 0.0 is kept while an absent
            // amount becomes null.
            val amount = item.optDouble("amount", Double.NaN).takeIf { !it.isNaN() }
            val quantity = item.optDouble("quantity", Double.NaN).takeIf { !it.isNaN() }
            val avgPrice = item.optDouble("avgPrice", Double.NaN).takeIf { !it.isNaN() }
            val fee = item.optDouble("fee", Double.NaN).takeIf { !it.isNaN() }
            val realizedPnl = item.optDouble("realizedPnl", Double.NaN).takeIf { !it.isNaN() }
            val pnlRate = item.optDouble("pnlRate", Double.NaN).takeIf { !it.isNaN() }
            val reason = item.optString("reason", "").takeIf { it.isNotBlank() }

            trades.add(
                RemotePaperTrade(
                    id = id,
                    exchange = exchange,
                    positionKey = positionKey,
                    time = time,
                    market = market,
                    side = side,
                    amount = amount,
                    quantity = quantity,
                    avgPrice = avgPrice,
                    fee = fee,
                    realizedPnl = realizedPnl,
                    pnlRate = pnlRate,
                    reason = reason,
                    decisionId = decisionId
                )
            )
        }

        // Same rule as trade time: a missing or zero timestamp becomes null.
        val serverTimestamp = root.optLong("serverTimestamp", 0L).takeIf { it > 0L }
        return RemotePaperTradesResponse(
            trades = trades,
            serverTimestamp = serverTimestamp,
            exchange = root.optString("exchange", "").takeIf { it.isNotBlank() }
        )
    }
}
