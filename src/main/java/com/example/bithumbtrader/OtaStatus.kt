/*
 * Six named status constants with no fields or methods of their own.
 */
package com.example.bithumbtrader

enum class OtaStatus {
    IDLE,
    CHECKING,
    UPDATED,
    NO_UPDATE,
    FAILED,
    ROLLED_BACK,
}
