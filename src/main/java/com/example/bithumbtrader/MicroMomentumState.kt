/*
 * Five momentum labels, ACCELERATING through REVERSING, plus UNKNOWN.
 */
package com.example.bithumbtrader

enum class MicroMomentumState {
    ACCELERATING,
    STABLE,
    DECELERATING,
    REVERSING,
    UNKNOWN
}
