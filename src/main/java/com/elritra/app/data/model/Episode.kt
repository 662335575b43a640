/*
 * Room entity for episodes with composite key (id, number), so one id may hold several numbers;
 * indexed by animeId.
 */
package com.elritra.app.data.model

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "episodes", 
    primaryKeys = ["id", "number"],
    indices = [
        Index(value = ["animeId"]),
        Index(value = ["animeId", "number"])
    ]
)
data class Episode(
    val id: Int,
    val animeId: Int,
    val number: String
)
