/*
 * Carries a model decoded from JSON: feature names, per-feature means, scales and weights, a bias,
 * and a positiveThreshold that defaults to 0.55 when the field is omitted.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

data class AiModelArtifact(
    @Json(name = "modelVersion") val modelVersion: Int,
    @Json(name = "featureNames") val featureNames: List<String>,
    @Json(name = "means") val means: List<Double>,
    @Json(name = "scales") val scales: List<Double>,
    @Json(name = "weights") val weights: List<Double>,
    @Json(name = "bias") val bias: Double,
    @Json(name = "positiveThreshold") val positiveThreshold: Double = 0.55,
)
