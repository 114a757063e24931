/*
 * Holds one device check report: session, app version, time, event and decision, plus an optional
 * server timestamp, a reason and expected and actual maps.
 */
package com.example.bithumbtrader

data class DeviceVerifyRequest(
    val deviceSessionId: String,
    val appVersion: String,
    val timestamp: Long,
    val event: String,
    val decision: String,
    val serverStateTimestamp: Long? = null,
    val reason: String? = null,
    val expected: Map<String, Any?>? = null,
    val actual: Map<String, Any?>? = null
)
