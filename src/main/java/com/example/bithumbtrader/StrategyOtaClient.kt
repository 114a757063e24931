/*
 * Downloads a remote strategy config over HTTP and parses it into RemoteStrategyConfig with Moshi;
 * fetch blocks until the response arrives and throws on a non-success status or a null parse
 * result.
 */
package com.example.bithumbtrader

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request

class StrategyOtaClient(
    private val url: String = "https://ota-host.example/bithumb-strategy.json",
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(Duration.ofSeconds(8))
        .readTimeout(Duration.ofSeconds(8))
        .build()
) {
    private val adapter: JsonAdapter<RemoteStrategyConfig> = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
        .adapter(RemoteStrategyConfig::class.java)

    fun fetch(): RemoteStrategyConfig {
        val request = Request.Builder().url(Endpoints.resolve(url)).get().build()

        // execute runs on the calling thread, and use closes the response on every exit, including
        // both throws.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IllegalStateException("OTA HTTP ${response.code}")
            }

            // A missing body is read as an empty string.
            val body = response.body?.string().orEmpty()

            // fromJson gives null for a JSON null literal, which becomes an IllegalStateException;
            // malformed JSON makes Moshi throw on its own.
            return adapter.fromJson(body)
                ?: throw IllegalStateException("OTA JSON 파싱 실패")
        }
    }

}
