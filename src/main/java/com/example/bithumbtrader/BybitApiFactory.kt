/*
 * Builds a Retrofit client for Bybit's public market API that decodes JSON with Kotlin-aware
 * Moshi. The base URL passes through Endpoints.resolve, and the HTTP client defaults to
 * ApiFactory.wsClient().
 */
package com.example.bithumbtrader

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object BybitApiFactory {
    fun publicApi(client: OkHttpClient = ApiFactory.wsClient()): BybitPublicMarketApi {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        return Retrofit.Builder()
            .baseUrl(Endpoints.resolve("https://api.bybit.com/"))
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(BybitPublicMarketApi::class.java)
    }
}
