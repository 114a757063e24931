/*
 * Holds one ratio reply: a status code, an optional message and an optional result.
 */
package com.example.bithumbtrader

data class BybitRatioResponse(
    val retCode: Int,
    val retMsg: String?,
    val result: BybitRatioResult?
)
