/*
 * Three labels that grade a stop exit as good, neutral or early.
 */
package com.example.bithumbtrader

enum class StopQuality { GOOD_STOP, NEUTRAL_STOP, EARLY_STOP }
