/*
 * Holds a quality score, its status band and the reasons behind it.
 */
package com.example.bithumbtrader

data class DataQualityEvaluation(val score: Double, val status: DataQualityStatus, val reasons: List<String>)
