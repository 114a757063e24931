// Stand-in for the two OTA hosts: the strategy host (bithumb-strategy.json, a RemoteStrategyConfig)
// and the model host (bithumb-ai-model.json, an AiModelArtifact). It serves what it holds now, so a
// test sets the strategy version and fields or the model artifact, then points Endpoints at url.
package com.example.bithumbtrader.stubs

import com.example.bithumbtrader.AiModelArtifact
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class OtaHostStandIn : Dispatcher() {
    @Volatile var strategyVersion: Long = 1L
    @Volatile var strategyFields: Map<String, Any> = emptyMap()
    @Volatile var model: AiModelArtifact? = null

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val server = MockWebServer().also { it.dispatcher = this }

    /** Starts the host; the base address to give Endpoints.override. */
    fun start(): String {
        server.start()
        return server.url("/").toString()
    }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl?.encodedPath) {
        "/bithumb-strategy.json" -> json(moshi.adapter(Map::class.java).toJson(strategyFields + ("version" to strategyVersion)))
        "/bithumb-ai-model.json" -> model?.let { json(moshi.adapter(AiModelArtifact::class.java).toJson(it)) }
            ?: MockResponse().setResponseCode(404)
        else -> MockResponse().setResponseCode(404)
    }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)
}
