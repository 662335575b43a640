/*
 * Room entity for downloads; id 0 lets Room generate the key on insert, and isComplete and
 * fileSize start at false and 0.
 */
package com.elritra.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "downloads")
data class Download(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val animeId: Int,
    val animeName: String,
    val animePoster: String?,
    val episodeNumber: String,
    val serverUsed: String,
    val localPath: String,
    val downloadDate: Long,
    val isComplete: Boolean = false,
    val fileSize: Long = 0
)
