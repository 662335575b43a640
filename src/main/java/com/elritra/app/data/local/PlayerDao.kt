/*
 * Room bulk insert and full wipe for the players table; inserts replace rows that share a primary
 * key.
 */
package com.elritra.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elritra.app.data.model.Player

@Dao
interface PlayerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(players: List<Player>)

    @Query("DELETE FROM players")
    suspend fun clearAll()
}
