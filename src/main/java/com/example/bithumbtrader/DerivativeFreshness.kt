/*
 * Three levels describing how current derivative data is: fresh, degraded or stale.
 */
package com.example.bithumbtrader

enum class DerivativeFreshness {
    FRESH,
    DEGRADED,
    STALE
}
