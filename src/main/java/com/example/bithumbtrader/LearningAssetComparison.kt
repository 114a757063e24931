/*
 * Holds one manifest comparison result: status, reasons, and checksum and lineage match flags.
 */
package com.example.bithumbtrader

data class LearningAssetComparison(
    val status: LearningAssetPreservationStatus,
    val reasons: List<String>,
    val checksumMatches: Boolean,
    val lineageMatches: Boolean
)
