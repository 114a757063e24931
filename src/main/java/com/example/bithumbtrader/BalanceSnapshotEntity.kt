/*
 * Room entity storing one balance row per time value, which serves as the table's primary key.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "balance_snapshots")
data class BalanceSnapshotEntity(
    @PrimaryKey
    val time: Long,
    val totalValue: Double,
    val krw: Double,
    val coinValue: Double
)
