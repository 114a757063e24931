/*
 * Holds a trained model's parameters read from JSON: feature names with their means and scales,
 * hidden and head weight matrices with their biases, and training metadata.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class DeepLearningArtifact(
    @Json(name = "modelVersion") val modelVersion: String,
    @Json(name = "featureNames") val featureNames: List<String>,
    @Json(name = "means") val means: List<Double>,
    @Json(name = "scales") val scales: List<Double>,
    @Json(name = "hiddenWeights") val hiddenWeights: List<List<Double>>,
    @Json(name = "hiddenBias") val hiddenBias: List<Double>,
    @Json(name = "headWeights") val headWeights: List<List<Double>>,
    @Json(name = "headBias") val headBias: List<Double>,
    @Json(name = "trainedAt") val trainedAt: Long,
    @Json(name = "trainingSampleCount") val trainingSampleCount: Int,
    @Json(name = "historicalSampleCount") val historicalSampleCount: Int,
    @Json(name = "paperSampleCount") val paperSampleCount: Int
)
