package com.elritra.app.data.model

/**
 * Pairs an anime id with a Long timestamp; both must be supplied.
 */
data class RecentEntity(
    val animeId: Int,
    val timestamp: Long
)
