/*
 * Four accuracy maps keyed by event type, source, coin and horizon, each empty by default.
 */
package com.example.bithumbtrader

data class NewsLearningStats(
    val eventTypeAccuracy: Map<String, Double> = emptyMap(),
    val sourceAccuracy: Map<String, Double> = emptyMap(),
    val coinAccuracy: Map<String, Double> = emptyMap(),
    val horizonAccuracy: Map<String, Double> = emptyMap()
)
