/*
 * Four outcomes of learning asset preservation, from baseline creation to failed restore.
 */
package com.example.bithumbtrader

enum class LearningAssetPreservationStatus {
    BASELINE_CREATED,
    PRESERVED,
    LOSS_DETECTED,
    RESTORE_FAILED,
}
