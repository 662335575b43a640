/*
 * Room entity for my_list; addedAt defaults to creation time in epoch milliseconds.
 */
package com.elritra.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "my_list")
data class MyListEntity(
    @PrimaryKey val animeId: Int,
    val addedAt: Long = System.currentTimeMillis()
)
