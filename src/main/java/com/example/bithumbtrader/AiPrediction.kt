/*
 * Holds a model's score, its positive flag and a text label.
 */
package com.example.bithumbtrader

data class AiPrediction(val score: Double, val positive: Boolean, val label: String)
