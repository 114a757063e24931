package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored setting, keyed by name. value is never null, so an absent setting is an absent row.
 */
@Entity(tableName = "settings")
data class SettingEntity(
    @PrimaryKey val key: String,
    val value: String
)
