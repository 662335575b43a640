/*
 * Room row in the players table tying an episode, server and language to a link.
 */
package com.elritra.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "players")
data class Player(
    @PrimaryKey val id: Int,
    val episodeId: Int,
    val serverId: Int,
    val language: Int,
    val link: String
)
