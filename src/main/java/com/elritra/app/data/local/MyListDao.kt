/*
 * Room access to the my_list table of saved anime ids, with observable and one-shot membership
 * checks over the same EXISTS query.
 */
package com.elritra.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elritra.app.data.model.MyListEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MyListDao {
    @Query("SELECT animeId FROM my_list")
    fun getMyListIds(): Flow<List<Int>>

    @Query("SELECT EXISTS(SELECT 1 FROM my_list WHERE animeId = :animeId)")
    fun isInMyList(animeId: Int): Flow<Boolean>
    
    @Query("SELECT EXISTS(SELECT 1 FROM my_list WHERE animeId = :animeId)")
    suspend fun isCurrentlyInList(animeId: Int): Boolean

    /**
     * IGNORE keeps the first row for an animeId, so adding it again leaves the original addedAt.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(item: MyListEntity)

    @Query("DELETE FROM my_list WHERE animeId = :animeId")
    suspend fun delete(animeId: Int)
}
