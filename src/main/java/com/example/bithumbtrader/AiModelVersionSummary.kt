/*
 * Describes one model generation's origin, adoption outcome, validation versus baseline accuracy
 * and training sample count.
 */
package com.example.bithumbtrader

data class AiModelVersionSummary(
    val generation: Int,
    val source: String,
    val createdAt: Long,
    val adopted: Boolean,
    val validationAccuracy: Double,
    val baselineAccuracy: Double,
    val trainingSamples: Int,
    val reason: String,
)
