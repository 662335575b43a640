/*
 * Room servers table row pairing a numeric id with a name.
 */
package com.elritra.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "servers")
data class Server(
    @PrimaryKey val id: Int,
    val name: String
)
