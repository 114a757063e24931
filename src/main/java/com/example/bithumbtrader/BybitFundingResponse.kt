/*
 * Wraps a funding call's status code, message and optional result.
 */
package com.example.bithumbtrader

data class BybitFundingResponse(
    val retCode: Int,
    val retMsg: String?,
    val result: BybitFundingResult?
)
