/*
 * Holds one status snapshot of a remote autonomous learning process, decoded from JSON by Moshi,
 * with each property bound to the key of the same name through its Json annotation.
 */
package com.example.bithumbtrader

import com.squareup.moshi.Json

/**
 * Every property is nullable and defaults to null, so an object that leaves out any key still
 * decodes, and that field is simply null. Types are fixed by the declarations: the timestamps are
 * Long, the counts Int and predictionChangeRate Double. isImproving takes a JSON string, while
 * isLearning and liveTrading take booleans, so a value of another JSON type in any field makes
 * Moshi reject the document. Being a data class, equality and copy cover all thirty-two fields.
 */
data class RemoteAutonomousLearning(
    @Json(name = "mode") val mode: String? = null,
    @Json(name = "brainState") val brainState: String? = null,
    @Json(name = "layer") val layer: Int? = null,
    @Json(name = "layerStatus") val layerStatus: String? = null,
    @Json(name = "activeModel") val activeModel: String? = null,
    @Json(name = "activeModelHash") val activeModelHash: String? = null,
    @Json(name = "lastLearningAt") val lastLearningAt: Long? = null,
    @Json(name = "lastResearchAt") val lastResearchAt: Long? = null,
    @Json(name = "samplesTotal") val samplesTotal: Int? = null,
    @Json(name = "samplesSinceLastLearning") val samplesSinceLastLearning: Int? = null,
    @Json(name = "realSampleCount") val realSampleCount: Int? = null,
    @Json(name = "realShadowSampleCount") val realShadowSampleCount: Int? = null,
    @Json(name = "paperSampleCount") val paperSampleCount: Int? = null,
    @Json(name = "invalidSampleCount") val invalidSampleCount: Int? = null,
    @Json(name = "syntheticSampleCount") val syntheticSampleCount: Int? = null,
    @Json(name = "realLearningCycleCount") val realLearningCycleCount: Int? = null,
    @Json(name = "syntheticCycleCount") val syntheticCycleCount: Int? = null,
    @Json(name = "championVersion") val championVersion: String? = null,
    @Json(name = "challengerVersion") val challengerVersion: String? = null,
    @Json(name = "candidateModel") val candidateModel: String? = null,
    @Json(name = "shadowStatus") val shadowStatus: String? = null,
    @Json(name = "oosStatus") val oosStatus: String? = null,
    @Json(name = "predictionChangeRate") val predictionChangeRate: Double? = null,
    @Json(name = "learningStatus") val learningStatus: String? = null,
    @Json(name = "learningHealth") val learningHealth: String? = null,
    @Json(name = "learningProofSource") val learningProofSource: String? = null,
    @Json(name = "modelStatus") val modelStatus: String? = null,
    @Json(name = "productionEvidence") val productionEvidence: String? = null,
    @Json(name = "isLearning") val isLearning: Boolean? = null,
    @Json(name = "isImproving") val isImproving: String? = null,
    @Json(name = "paperBuyState") val paperBuyState: String? = null,
    @Json(name = "liveTrading") val liveTrading: Boolean? = null
)
