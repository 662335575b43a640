/*
 * Room access to recent_history, offering newest-first anime ids plus insert and deletes.
 */
package com.elritra.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elritra.app.data.model.RecentEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RecentsDao {
    /**
     * Only this read caps at 20; older rows stay stored until deleted.
     */
    @Query("SELECT animeId FROM recent_history ORDER BY timestamp DESC LIMIT 20")
    fun getRecentIds(): Flow<List<Int>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: RecentEntity)

    @Query("DELETE FROM recent_history WHERE animeId = :animeId")
    suspend fun delete(animeId: Int)

    @Query("DELETE FROM recent_history")
    suspend fun clearAll()
}
