/*
 * Builds Retrofit proxies for the public and private Bithumb REST interfaces and hands out the
 * same OkHttp client for WebSocket use. All of them share one set of timeouts and one Moshi
 * instance. Each call to publicApi or privateApi builds a fresh Retrofit instance.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.time.Duration
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiFactory {
    /**
     * This single client backs both REST APIs and wsClient, so these timeouts apply to every
     * connection.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(Duration.ofSeconds(10))
        .readTimeout(Duration.ofSeconds(15))
        .writeTimeout(Duration.ofSeconds(15))
        .build()

    /**
     * KotlinJsonAdapterFactory lets Moshi map Kotlin classes by reflection, respecting constructor
     * defaults and nullability.
     */
    private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * The base URL is the default host passed through Endpoints.resolve.
     */
    fun publicApi(): BithumbPublicApi = Retrofit.Builder()
        .baseUrl(Endpoints.resolve("https://api.bithumb.com"))
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(BithumbPublicApi::class.java)

    fun privateApi(): BithumbPrivateApi = Retrofit.Builder()
        .baseUrl(Endpoints.resolve("https://api.bithumb.com"))
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(BithumbPrivateApi::class.java)

    fun wsClient(): OkHttpClient = client
}
