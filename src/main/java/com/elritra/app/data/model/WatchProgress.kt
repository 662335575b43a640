/*
 * Room row holding playback position and length, in milliseconds, per episode.
 */
package com.elritra.app.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "watch_progress", primaryKeys = ["animeId", "episodeNumber"])
data class WatchProgress(
    val id: Int = 0,
    val animeId: Int,
    val episodeNumber: String,
    val progressMs: Long,
    val durationMs: Long,
    @ColumnInfo(name = "lastWatchedAt") val lastWatched: Long = System.currentTimeMillis(),
    val completed: Boolean = false
)
