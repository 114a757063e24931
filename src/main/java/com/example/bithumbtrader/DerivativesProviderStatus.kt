/*
 * Names four provider states, which DerivativesDataSnapshot carries as providerStatus.
 */
package com.example.bithumbtrader

enum class DerivativesProviderStatus {
    CONNECTED,
    DEGRADED,
    REST_FALLBACK,
    UNAVAILABLE
}
