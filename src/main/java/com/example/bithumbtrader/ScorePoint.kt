/*
 * Pairs a score with a Long time, as one point of a series.
 */
package com.example.bithumbtrader

data class ScorePoint(val time: Long, val score: Double)
