/*
 * Downloads a model artifact over HTTP with 8-second connect and read timeouts, decodes it with
 * Moshi, and returns the parsed artifact together with the raw JSON text it came from.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request

class AiModelOtaClient(
    private val url: String = "https://models.example/bithumb-ai-model.json",
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(Duration.ofSeconds(8))
        .readTimeout(Duration.ofSeconds(8))
        .build(),
) {
    fun fetch(): Pair<AiModelArtifact, String> {
        val request = Request.Builder().url(Endpoints.resolve(url)).get().build()
        client.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "AI OTA HTTP ${response.code}" }
            val raw = response.body?.string().orEmpty()
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            // A JSON null makes the adapter return null, which is turned into an error.
            val artifact = moshi.adapter(AiModelArtifact::class.java).fromJson(raw) ?: error("AI OTA JSON 파싱 실패")
            return artifact to raw
        }
    }
}
