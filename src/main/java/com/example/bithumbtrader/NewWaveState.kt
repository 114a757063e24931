/*
 * Names the states a wave can be in, from the same wave through a confirmed new wave.
 */
package com.example.bithumbtrader

enum class NewWaveState {
    SAME_WAVE,
    PULLBACK,
    BASE_FORMING,
    NEW_WAVE_CANDIDATE,
    NEW_WAVE_CONFIRMED
}
