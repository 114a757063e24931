/*
 * Instrument list reply; without @Json, retCode, retMsg and result must match the JSON keys by
 * name.
 */
package com.example.bithumbtrader

data class BybitInstrumentResponse(
    val retCode: Int,
    val retMsg: String?,
    val result: BybitInstrumentResult?
)
