package com.example.bithumbtrader

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException

/** Small local model inference. */
interface OnDeviceAiModel {
    val version: Int
    fun predict(features: List<Double>): AiPrediction

    companion object {
        /** Load the bundled model from assets/ai_model.json; fall back to a disabled model on any failure. */
        fun fromAsset(context: Context): OnDeviceAiModel = runCatching {
            // A missing asset, unreadable JSON or a throwing model constructor all end in
            // getOrElse and never escape this call.
            val json = context.assets.open("ai_model.json").bufferedReader().use { it.readText() }
            val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                .adapter(AiModelArtifact::class.java)
            // Moshi returns null for a JSON null literal; error() turns that into a failure, so a
            // null artifact also falls back to the disabled model.
            val artifact = adapter.fromJson(json) ?: error("AI 모델 비어 있음")
            BundledLogisticAiModel(artifact)
        }.getOrElse { DisabledAiModel("AI 모델 로드 실패") }

        /** Parse a model artifact from JSON. */
        @Throws(IOException::class)
        fun fromJson(json: String): OnDeviceAiModel {
            val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                .adapter(AiModelArtifact::class.java)
            // A null artifact here throws IllegalStateException, not the declared IOException.
            val artifact = adapter.fromJson(json) ?: error("AI 모델 비어 있음")
            return BundledLogisticAiModel(artifact)
        }

        /** Serialize a model artifact to JSON. */
        fun toJson(artifact: AiModelArtifact): String {
            val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                .adapter(AiModelArtifact::class.java)
            return adapter.toJson(artifact)
        }
    }
}
