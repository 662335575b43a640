package com.elritra.app.data.model

/**
 * lastWatched takes the clock at construction; copy() keeps the old value unless passed.
 */
data class WatchProgress(
    val id: Int = 0,
    val animeId: Int,
    val episodeNumber: String,
    val progressMs: Long,
    val durationMs: Long,
    val lastWatched: Long = System.currentTimeMillis(),
    val completed: Boolean = false
)
