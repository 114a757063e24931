/*
 * Records learning-asset continuity across app and schema versions, with free-form string
 * statuses. The defaults describe the state before any baseline exists: BASELINE_CREATED, "-"
 * versions, zero schema versions, UNKNOWN or PENDING statuses and no manifest.
 */
package com.example.bithumbtrader

data class LearningAssetContinuityState(
    val status: LearningAssetPreservationStatus = LearningAssetPreservationStatus.BASELINE_CREATED,
    val message: String = "학습 자산 기준선 생성 전",
    val previousAppVersion: String = "-",
    val currentAppVersion: String = "-",
    val previousSchemaVersion: Int = 0,
    val currentSchemaVersion: Int = 0,
    val migrationStatus: String = "UNKNOWN",
    val modelRestoreStatus: String = "PENDING",
    val checksumStatus: String = "UNKNOWN",
    val lineageStatus: String = "UNKNOWN",
    val manifest: LearningAssetManifest? = null
)
