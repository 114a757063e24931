/*
 * Declares authenticated exchange calls for order limits, order placement, single-order lookup and
 * open orders. Every call takes a caller-built Authorization header value and returns a Retrofit
 * Response, so callers must check the HTTP status themselves.
 */
package com.example.bithumbtrader

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface BithumbPrivateApi {

    @GET("/v1/orders/chance")
    suspend fun orderChance(
        @Header("Authorization") auth: String,
        @Query("market") market: String
    ): Response<OrderChanceDto>

    @POST("/v2/orders")
    suspend fun createOrder(
        @Header("Authorization") auth: String,
        @Body body: OrderRequestDto
    ): Response<OrderResponseDto>

    /**
     * Single-order and open-order results come back as untyped maps rather than DTOs, so callers
     * pick fields by key.
     */
    @GET("/v2/orders/{order_id}")
    suspend fun order(
        @Header("Authorization") auth: String,
        @Path("order_id") orderId: String
    ): Response<Map<String, Any>>

    @GET("/v2/orders/open")
    suspend fun openOrders(
        @Header("Authorization") auth: String
    ): Response<List<Map<String, Any>>>
}
