/*
 * Room access to watch_progress rows for an anime and episode number: replace-on-conflict saves,
 * per-episode and latest-episode observation, and per-episode or per-anime deletes.
 */
package com.elritra.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elritra.app.data.model.WatchProgress
import kotlinx.coroutines.flow.Flow

@Dao
interface WatchProgressDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProgress(progress: WatchProgress)

    @Query("SELECT * FROM watch_progress WHERE animeId = :animeId AND episodeNumber = :episodeNumber LIMIT 1")
    fun getProgress(animeId: Int, episodeNumber: String): Flow<WatchProgress?>

    /**
     * The newest lastWatchedAt across all of the anime's episodes gives the row to resume from;
     * emits null when the anime has no rows.
     */
    @Query("SELECT * FROM watch_progress WHERE animeId = :animeId ORDER BY lastWatchedAt DESC LIMIT 1")
    fun getLastWatchedEpisode(animeId: Int): Flow<WatchProgress?>

    @Query("DELETE FROM watch_progress WHERE animeId = :animeId AND episodeNumber = :episodeNumber")
    suspend fun deleteWatchProgress(animeId: Int, episodeNumber: String)

    @Query("DELETE FROM watch_progress WHERE animeId = :animeId")
    suspend fun deleteProgressForAnime(animeId: Int)
}
