/*
 * Three depth outcomes, from a full fill to insufficient depth.
 */
package com.example.bithumbtrader

enum class ExecutionDepthStatus {
    FULL_FILL,
    PARTIAL_FILL,
    INSUFFICIENT_DEPTH
}
