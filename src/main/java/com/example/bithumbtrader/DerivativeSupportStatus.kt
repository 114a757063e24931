/*
 * Support level of a mapped market; DerivativeSymbolMapper sets SUPPORTED or UNSUPPORTED.
 */
package com.example.bithumbtrader

enum class DerivativeSupportStatus {
    SUPPORTED,
    UNSUPPORTED,
    TEMP_UNAVAILABLE
}
