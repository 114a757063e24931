/*
 * Fetches the market list, tickers, top-of-book quotes and minute candles from the public API and
 * maps the raw responses into the app's own models. Every call goes through requestList, which
 * runs the request up to three times, returns the body on success and uses the status code to
 * decide whether a failure may be retried. Ticker and orderbook requests split their market list
 * into chunks so that each request names a bounded number of markets, and their results are joined
 * in chunk order. Most missing numbers default to zero rather than failing the whole batch.
 */
package com.example.bithumbtrader

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import retrofit2.Response

/**
 * 빗썸 공개 API 기반 MarketDataProvider 구현.
 *
 * 재시도 정책:
 *  - 최대 3회 시도, 시도 사이 백오프 500ms, 1000ms
 *  - 429 / 5xx 외의 HTTP 오류는 즉시 실패
 *  - 429 / 5xx 및 그 밖의 예외만 재시도
 */
class BithumbMarketDataProvider(
    private val api: BithumbPublicApi
) : MarketDataProvider {

    companion object {
        // 한 요청에 묶어 보내는 마켓 수
        private const val TICKER_CHUNK = 80
        private const val ORDERBOOK_CHUNK = 40
    }

    private suspend fun <T> requestList(
        label: String,
        request: suspend () -> Response<List<T>>
    ): List<T> {
        var lastError: Throwable? = null
        repeat(3) { attempt ->
            try {
                val response = request()
                if (response.isSuccessful) {
                    // A success with a null body throws inside the try, so the generic handler
                    // below catches it and it is retried like a server error.
                    return response.body() ?: throw IllegalStateException("$label 응답 본문 없음")
                }
                val code = response.code()
                response.errorBody()?.close()
                if (code == 429 || code in 500..599) {
                    // This exception is caught by the generic handler below and stored in
                    // lastError, so 429 and 5xx lead to a backoff and another attempt.
                    return@repeat throw IllegalStateException("$label HTTP $code")
                } else {
                    // 429 / 5xx 외의 코드는 재시도 의미 없음
                    throw NonRetryableHttpException("$label HTTP $code")
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled coroutine stops at once instead of
                // being counted as a failed attempt.
                throw e
            } catch (e: NonRetryableHttpException) {
                // This handler sits before the generic Exception handler, so a code such as 404
                // escapes on the first attempt without any delay.
                throw e
            } catch (e: Exception) {
                lastError = e
            }
            // The third attempt (attempt 2) does not sleep, so control goes straight to the final
            // throw with the last error as its cause.
            if (attempt < 2) {
                delay(500L * (1L shl attempt)) // 500, 1000
            }
        }
        throw IllegalStateException("$label 요청 3회 실패", lastError)
    }

    override suspend fun loadKrwMarkets(): List<MarketModel> {
        val raw = requestList("마켓 목록") { api.markets(details = true) }
        return raw
            .filter { it.market.startsWith("KRW-") && (it.marketWarning ?: "NONE") == "NONE" }
            .map {
                MarketModel(
                    market = it.market,
                    koreanName = it.koreanName.orEmpty(),
                    englishName = it.englishName.orEmpty(),
                    warning = it.marketWarning ?: "NONE"
                )
            }
    }

    override suspend fun ticker(markets: List<String>): List<TickerModel> {
        val result = mutableListOf<TickerModel>()
        // For example, 200 markets make three requests of 80, 80 and 40; if any chunk fails, the
        // method throws and the results gathered so far are lost.
        markets.chunked(TICKER_CHUNK).forEach { chunk ->
            val raw = requestList("티커") { api.ticker(chunk.joinToString(",")) }
            raw.forEach { d ->
                result += TickerModel(
                    market = d.market,
                    tradePrice = d.tradePrice ?: 0.0,
                    accTradePrice24h = d.accTradePrice24h ?: 0.0,
                    signedChangeRate = d.signedChangeRate ?: 0.0,
                    tradeVolume = d.tradeVolume ?: 0.0,
                    timestamp = d.timestamp ?: System.currentTimeMillis()
                )
            }
        }
        return result
    }

    override suspend fun orderbook(markets: List<String>): List<OrderbookModel> {
        val result = mutableListOf<OrderbookModel>()
        markets.chunked(ORDERBOOK_CHUNK).forEach { chunk ->
            val raw = requestList("호가") { api.orderbook(chunk.joinToString(",")) }
            raw.forEach { d ->
                val top = d.units?.firstOrNull() ?: return@forEach
                result += OrderbookModel(
                    market = d.market,
                    askPrice = top.askPrice ?: 0.0,
                    bidPrice = top.bidPrice ?: 0.0,
                    askSize = top.askSize ?: 0.0,
                    bidSize = top.bidSize ?: 0.0,
                    timestamp = d.timestamp ?: System.currentTimeMillis()
                )
            }
        }
        return result
    }

    override suspend fun candles(market: String, unit: Int): List<CandleModel> {
        // Requests 120 candles of the given minute unit; a missing timestamp becomes 0 and so
        // sorts to the front.
        val raw = requestList("캔들 ${unit}분 $market") { api.minuteCandles(unit, market, 120) }
        return raw.map {
            CandleModel(
                market = market,
                timestamp = it.timestamp ?: 0L,
                close = it.tradePrice ?: 0.0,
                high = it.highPrice ?: 0.0,
                low = it.lowPrice ?: 0.0,
                volume = it.volume ?: 0.0
            )
        }.sortedBy { it.timestamp } // the exchange answers newest first; readers take the last as newest
    }

    /** 재시도하지 않는 HTTP 오류. 호출자에게 즉시 전파용. */
    private class NonRetryableHttpException(message: String) :
        IllegalStateException(message)
}
