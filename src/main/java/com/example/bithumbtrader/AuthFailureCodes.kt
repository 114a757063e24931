/*
 * Maps an exception's message to a fixed failure code by substring search. Checks run in order, so
 * the first match wins: a message containing both HTTP_401 and paper/state yields HTTP_401. A null
 * message becomes empty and falls through to the generic code.
 */
package com.example.bithumbtrader

object AuthFailureCodes {
    fun fromThrowable(t: Throwable): String {
        val m = t.message.orEmpty()
        return when {
            m.contains("AUTH_TOKEN_MISSING") -> "AUTH_TOKEN_MISSING"
            m.contains("HTTP_401") -> "HTTP_401"
            m.contains("HTTP_403") -> "HTTP_403"
            m.contains("WRONG_BASE_URL") || m.contains("UnknownHost") || m.contains("Failed to connect") -> "WRONG_BASE_URL"
            m.contains("PAPER_STATE_REQUEST_FAILED") || m.contains("paper/state") -> "PAPER_STATE_REQUEST_FAILED"
            m.contains("dashboard") -> "DASHBOARD_REQUEST_FAILED"
            else -> "AUTH_OR_NETWORK_ERROR"
        }
    }
}
