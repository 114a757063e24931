package com.example.bithumbtrader

import java.util.UUID

/**
 * Each instance gets a fresh random UUID unless an id is passed, and result starts empty.
 */
data class ResearchHypothesisEntity(
    val id: String = UUID.randomUUID().toString(),
    val createdAt: Long,
    val hypothesis: String,
    val status: String,
    val evidenceJson: String,
    val result: String = ""
)
