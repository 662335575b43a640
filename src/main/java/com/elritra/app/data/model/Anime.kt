/*
 * Room entity for the animes table, keyed by a supplied id; only name is required.
 */
package com.elritra.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "animes")
data class Anime(
    @PrimaryKey val id: Int,
    val name: String,
    val alternativeNames: String?,
    val poster: String?,
    val overview: String?,
    val banner: String?,
    val genres: String?
)
