/*
 * A blocking HTTP client for a remote trading service that fetches health, dashboard,
 * paper-trading state and trade lists for a default market set and an Upbit set under the /upbit
 * path, toggles paper auto-trading, and posts device verification reports. Each call follows the
 * same path: fetch a token if the endpoint needs one, note the start time, run a synchronous
 * OkHttp call, check the status, parse the JSON body and wrap the result in Timed with its latency
 * and receive time. All calls share one OkHttpClient and one set of Moshi adapters, and calls may
 * come in any order.
 */
package com.example.bithumbtrader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.time.Duration

/**
 * tokenProvider is called again on every authenticated request, so a changed token takes effect
 * without rebuilding the client. The default client caps connect at 5s, read at 8s and the whole
 * call at 10s. A slower request fails with an IOException from OkHttp.
 */
class HetznerAiBrainClient(
    private val baseUrl: String = "https://ai-brain.example",
    private val tokenProvider: () -> String,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(Duration.ofSeconds(5))
        .readTimeout(Duration.ofSeconds(8))
        .callTimeout(Duration.ofSeconds(10))
        .build()
) {
    /**
     * KotlinJsonAdapterFactory lets Moshi build Kotlin data classes by reflection. The adapters
     * below are made once and reused by every call.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val healthAdapter = moshi.adapter(RemoteAiBrainHealth::class.java)
    private val dashboardAdapter = moshi.adapter(RemoteDashboardSnapshot::class.java)
    private val paperStateAdapter = moshi.adapter(RemotePaperState::class.java)
    private val paperAutoAdapter = moshi.adapter(RemotePaperAutoResponse::class.java)
    private val deviceVerifyResAdapter = moshi.adapter(DeviceVerifyResponse::class.java)

    /**
     * AI Brain 실제 REST 통신시간 측정용 래퍼.
     * networkLatencyMs는 HTTP 요청~응답 JSON 파싱 완료까지만 기록한다.
     * receivedAtMs는 원격 서버가 계산한 timestamp가 아니라 Android 앱이 응답을 수신한 시각이다.
     */
    data class Timed<T>(
        val value: T,
        val networkLatencyMs: Long,
        val receivedAtMs: Long
    )

    fun health(): Timed<RemoteAiBrainHealth> {
        val started = System.currentTimeMillis()
        val request = Request.Builder()
            .url("$baseUrl/api/trading/v1/health")
            .get()
            .build()
        // execute() blocks the calling thread until a response or a timeout. use closes the
        // response even when a check below throws.
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IllegalStateException("AI Brain health HTTP ${response.code}")
            // fromJson returns null only when the body is a JSON null, which becomes this error.
            // Malformed JSON throws from Moshi instead.
            val parsed = healthAdapter.fromJson(body) ?: throw IllegalStateException("AI Brain health empty")
            val ended = System.currentTimeMillis()
            // The start time is taken before the request is built and the end time after parsing.
            // For example, started=1000 and ended=1250 give networkLatencyMs=250 and
            // receivedAtMs=1250.
            return Timed(parsed, ended - started, ended)
        }
    }

    fun decision(market: String): Timed<RemoteTradingDecision> {
        // Use dashboard() as the canonical Android decision/state snapshot.
        throw IllegalStateException("DECISION_HTTP_DISABLED_USE_DASHBOARD market=$market")
    }


    fun dashboard(limit: Int = 15, refresh: Boolean = false): Timed<RemoteDashboardSnapshot> {
        // The token is fetched before the start time, so token lookup is not counted in the
        // latency. A blank token throws before any network traffic.
        val token = requireToken()
        val started = System.currentTimeMillis()
        val request = Request.Builder()
            .url("$baseUrl/api/trading/v1/dashboard?limit=$limit&refresh=$refresh")
            .addHeader("Authorization", "Bearer $token")
            .addHeader("X-Api-Token", token)
            .get()
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // The status is checked before parsing, so a non-2xx error body is never handed to the
            // Moshi adapter.
            throwIfAuthHttp(response.code, body, "dashboard")
            val parsed = dashboardAdapter.fromJson(body) ?: throw IllegalStateException("AI Brain dashboard empty")
            val ended = System.currentTimeMillis()
            return Timed(parsed, ended - started, ended)
        }
    }

    /**
     * Same flow as health() but on the Upbit path. Neither health call sends a token.
     */
    fun upbitHealth(): Timed<RemoteAiBrainHealth> {
        val started = System.currentTimeMillis()
        val request = Request.Builder()
            .url("$baseUrl/api/trading/v1/upbit/health")
            .get()
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IllegalStateException("Upbit AI Brain health HTTP ${response.code}")
            val parsed = healthAdapter.fromJson(body) ?: throw IllegalStateException("Upbit AI Brain health empty")
            val ended = System.currentTimeMillis()
            return Timed(parsed, ended - started, ended)
        }
    }

    /**
     * Mirrors dashboard() on the Upbit path and reuses the same snapshot adapter, so both paths
     * must return the same JSON shape.
     */
    fun upbitDashboard(limit: Int = 15, refresh: Boolean = false): Timed<RemoteDashboardSnapshot> {
        val token = requireToken()
        val started = System.currentTimeMillis()
        val request = Request.Builder()
            .url("$baseUrl/api/trading/v1/upbit/dashboard?limit=$limit&refresh=$refresh")
            .addHeader("Authorization", "Bearer $token")
            .addHeader("X-Api-Token", token)
            .get()
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            throwIfAuthHttp(response.code, body, "upbit/dashboard")
            val parsed = dashboardAdapter.fromJson(body) ?: throw IllegalStateException("Upbit AI Brain dashboard empty")
            val ended = System.currentTimeMillis()
            return Timed(parsed, ended - started, ended)
        }
    }

    /**
     * Authenticated read of the paper-trading state. Auth failures surface as HTTP_401 or HTTP_403
     * errors from throwIfAuthHttp.
     */
    fun paperState(): Timed<RemotePaperState> {
        val token = requireToken()
        val started = System.currentTimeMillis()
        val request = Request.Builder()
            .url("$baseUrl/api/trading/v1/paper/state")
            .addHeader("Authorization", "Bearer $token")
            .addHeader("X-Api-Token", token)
            .get()
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            throwIfAuthHttp(response.code, body, "paper/state")
            val parsed = paperStateAdapter.fromJson(body) ?: throw IllegalStateException("AI Brain paper state empty")
            val ended = System.currentTimeMillis()
            return Timed(parsed, ended - started, ended)
        }
    }

    fun upbitPaperState(): Timed<RemotePaperState> {
        val token = requireToken()
        val started = System.currentTimeMillis()
        val request = Request.Builder()
            .url("$baseUrl/api/trading/v1/upbit/paper/state")
            .addHeader("Authorization", "Bearer $token")
            .addHeader("X-Api-Token", token)
            .get()
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            throwIfAuthHttp(response.code, body, "upbit/paper/state")
            val parsed = paperStateAdapter.fromJson(body) ?: throw IllegalStateException("Upbit paper state empty")
            val ended = System.currentTimeMillis()
            return Timed(parsed, ended - started, ended)
        }
    }


    fun paperTrades(limit: Int = 100): Timed<RemotePaperTradesResponse> {
        val token = requireToken()
        val started = System.currentTimeMillis()
        // The limit is clamped into 1..200 before it goes on the URL, so 0 becomes 1 and 500
        // becomes 200.
        val safeLimit = limit.coerceIn(1, 200)
        val request = Request.Builder()
            .url("$baseUrl/api/trading/v1/paper/trades?limit=$safeLimit")
            .addHeader("Authorization", "Bearer $token")
            .addHeader("X-Api-Token", token)
            .get()
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            throwIfAuthHttp(response.code, body, "paper/trades")
            // Parsed manually rather than through a Moshi adapter.
            val parsed = RemotePaperTradesParser.parse(body)
            val ended = System.currentTimeMillis()
            return Timed(parsed, ended - started, ended)
        }
    }

    fun upbitPaperTrades(limit: Int = 100): Timed<RemotePaperTradesResponse> {
        val token = requireToken()
        val started = System.currentTimeMillis()
        val safeLimit = limit.coerceIn(1, 200)
        val request = Request.Builder()
            .url("$baseUrl/api/trading/v1/upbit/paper/trades?limit=$safeLimit")
            .addHeader("Authorization", "Bearer $token")
            .addHeader("X-Api-Token", token)
            .get()
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            throwIfAuthHttp(response.code, body, "upbit/paper/trades")
            // Same manual parsing as paperTrades().
            val parsed = RemotePaperTradesParser.parse(body)
            val ended = System.currentTimeMillis()
            return Timed(parsed, ended - started, ended)
        }
    }

    fun setPaperAuto(enabled: Boolean, source: String = "ANDROID"): Timed<RemotePaperAutoResponse> {
        val token = requireToken()
        val started = System.currentTimeMillis()
        // enabled is written as a bare true or false, and JSONObject.quote escapes source. The
        // default gives {"enabled":true,"source":"ANDROID"}.
        val json = """{"enabled":$enabled,"source":${JSONObject.quote(source)}}"""
        val request = Request.Builder()
            .url("$baseUrl/api/trading/v1/paper/auto")
            .addHeader("Authorization", "Bearer $token")
            .addHeader("X-Api-Token", token)
            .post(json.toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            throwIfAuthHttp(response.code, body, "paper/auto")
            val parsed = paperAutoAdapter.fromJson(body) ?: throw IllegalStateException("AI Brain paper auto empty")
            val ended = System.currentTimeMillis()
            return Timed(parsed, ended - started, ended)
        }
    }

    /**
     * Same request as setPaperAuto on the Upbit path, and parsed with the same response adapter.
     */
    fun setUpbitPaperAuto(enabled: Boolean, source: String = "ANDROID"): Timed<RemotePaperAutoResponse> {
        val token = requireToken()
        val started = System.currentTimeMillis()
        val json = """{"enabled":$enabled,"source":${JSONObject.quote(source)}}"""
        val request = Request.Builder()
            .url("$baseUrl/api/trading/v1/upbit/paper/auto")
            .addHeader("Authorization", "Bearer $token")
            .addHeader("X-Api-Token", token)
            .post(json.toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            throwIfAuthHttp(response.code, body, "upbit/paper/auto")
            val parsed = paperAutoAdapter.fromJson(body) ?: throw IllegalStateException("Upbit paper auto empty")
            val ended = System.currentTimeMillis()
            return Timed(parsed, ended - started, ended)
        }
    }

    /** 디바이스 상태 일치 검사 결과 전송. */
    fun postDeviceVerify(payload: DeviceVerifyRequest): Timed<DeviceVerifyResponse> {
        val token = requireToken()
        val started = System.currentTimeMillis()
        // The five required fields are always written. Optional fields that are null are left out
        // of the body entirely rather than sent as JSON null.
        val body = JSONObject().apply {
            put("deviceSessionId", payload.deviceSessionId)
            put("appVersion", payload.appVersion)
            put("timestamp", payload.timestamp)
            put("event", payload.event)
            put("decision", payload.decision)
            payload.serverStateTimestamp?.let { put("serverStateTimestamp", it) }
            payload.reason?.let { put("reason", it) }
            // expected and actual can be nested maps or lists, so they go through jsonValue to
            // become org.json structures.
            payload.expected?.let { put("expected", jsonValue(it)) }
            payload.actual?.let { put("actual", jsonValue(it)) }
        }
        // newBuilder keeps the shared client's settings but shortens the timeouts to 2s connect,
        // 3s read and 4s for the whole call. This report therefore fails faster than the other
        // requests.
        val callClient = client.newBuilder()
            .connectTimeout(Duration.ofSeconds(2))
            .readTimeout(Duration.ofSeconds(3))
            .callTimeout(Duration.ofSeconds(4))
            .build()
        val request = Request.Builder()
            .url("$baseUrl/api/trading/v1/diagnostics/device-verify")
            .addHeader("Authorization", "Bearer $token")
            .addHeader("X-Api-Token", token)
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        // The call uses callClient, not the shared client, so the shorter timeouts apply only to
        // this request.
        callClient.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            throwIfAuthHttp(response.code, raw, "diagnostics/device-verify")
            val parsed = deviceVerifyResAdapter.fromJson(raw)
                ?: throw IllegalStateException("device-verify empty")
            val ended = System.currentTimeMillis()
            return Timed(parsed, ended - started, ended)
        }
    }

    /**
     * Exposes only the base URL for logging. The token is never included.
     */
    fun baseUrlForLog(): String = baseUrl

    private fun requireToken(): String {
        // The token is trimmed first, so "  abc " is sent as "abc". A token of only spaces counts
        // as missing.
        val token = tokenProvider().trim()
        if (token.isBlank()) throw IllegalStateException("AUTH_TOKEN_MISSING")
        return token
    }

    private fun throwIfAuthHttp(code: Int, body: String, api: String) {
        // 401 and 403 are checked first, so callers can tell auth failures apart from other
        // failures by the message prefix.
        if (code == 401) throw IllegalStateException("HTTP_401 api=$api")
        if (code == 403) throw IllegalStateException("HTTP_403 api=$api")
        // Any code outside 200..299 throws, with at most the first 120 characters of the body in
        // the message. The same prefix is used for every api name.
        if (code !in 200..299) throw IllegalStateException("PAPER_STATE_REQUEST_FAILED api=$api HTTP $code: ${body.take(120)}")
    }

    /**
     * Recursively turns Kotlin values into org.json values. For example, mapOf("a" to listOf(1,
     * null)) becomes {"a":[1,null]}.
     */
    private fun jsonValue(value: Any?): Any? {
        return when (value) {
            // Null maps to JSONObject.NULL because JSONObject.put with a plain null removes the
            // key instead of storing it.
            null -> JSONObject.NULL
            is Map<*, *> -> JSONObject().apply {
                // Map entries with a null key are dropped, and other keys are turned into strings
                // with toString.
                value.forEach { (k, v) -> if (k != null) put(k.toString(), jsonValue(v)) }
            }
            is List<*> -> org.json.JSONArray().apply {
                value.forEach { put(jsonValue(it)) }
            }
            is Number, is Boolean, is String -> value
            else -> value.toString()
        }
    }

}
