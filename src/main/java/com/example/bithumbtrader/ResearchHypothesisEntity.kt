/*
 * Room row for research_hypotheses; id defaults to a fresh random UUID per instance, result to an
 * empty string.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "research_hypotheses")
data class ResearchHypothesisEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val createdAt: Long,
    val hypothesis: String,
    val status: String,
    val evidenceJson: String,
    val result: String = ""
)
