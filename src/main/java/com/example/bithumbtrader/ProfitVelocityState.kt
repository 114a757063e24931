/*
 * Labels how balance growth is changing; ProfitVelocityEngine assigns ACCELERATING, DECELERATING
 * or FLAT.
 */
package com.example.bithumbtrader

enum class ProfitVelocityState {
    UNKNOWN,
    ACCELERATING,
    DECELERATING,
    FLAT
}
