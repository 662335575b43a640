/*
 * Room bulk insert and full wipe for the servers table, whose names AnimeDao reads through
 * players.serverId.
 */
package com.elritra.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elritra.app.data.model.Server

@Dao
interface ServerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(servers: List<Server>)

    @Query("DELETE FROM servers")
    suspend fun clearAll()
}
