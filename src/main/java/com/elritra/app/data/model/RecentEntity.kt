/*
 * Room recent_history row; the animeId key allows one row per anime.
 */
package com.elritra.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "recent_history")
data class RecentEntity(
    @PrimaryKey val animeId: Int,
    val timestamp: Long
)
