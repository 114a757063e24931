/*
 * Measurement windows, each carrying its length in minutes, from 1 to 60.
 */
package com.example.bithumbtrader

enum class EntryQualityHorizon(val minutes: Int) { M1(1), M3(3), M5(5), M15(15), M30(30), M60(60) }
