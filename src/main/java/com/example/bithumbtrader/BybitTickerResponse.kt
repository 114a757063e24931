/*
 * Holds one ticker reply: a status code, a message, the result and a time.
 */
package com.example.bithumbtrader

data class BybitTickerResponse(
    val retCode: Int,
    val retMsg: String?,
    val result: BybitTickerResult?,
    val time: Long?
)
