/*
 * Severity levels for a stop exit, from plain noise to confirmed failure.
 */
package com.example.bithumbtrader

enum class NoiseStopStatus { NORMAL_NOISE, POSSIBLE_FAILURE, CONFIRMED_FAILURE }
