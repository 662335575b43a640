package com.elritra.app.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.elritra.app.data.model.Download
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadDao {
    @Query("SELECT * FROM downloads ORDER BY downloadDate DESC")
    fun getAllDownloads(): Flow<List<Download>>

    /**
     * episodeNumber is a String column, so this is text order: "10" sorts before "2".
     */
    @Query("SELECT * FROM downloads WHERE animeId = :animeId ORDER BY episodeNumber ASC")
    fun getDownloadsForAnime(animeId: Int): Flow<List<Download>>

    @Query("SELECT * FROM downloads WHERE animeId = :animeId ORDER BY downloadDate DESC")
    fun getDownloadsByAnime(animeId: Int): Flow<List<Download>>

    /**
     * With no ORDER BY, LIMIT 1 returns one unspecified match if several rows share the anime and
     * episode, and null when none does.
     */
    @Query("SELECT * FROM downloads WHERE animeId = :animeId AND episodeNumber = :episodeNumber LIMIT 1")
    suspend fun getDownload(animeId: Int, episodeNumber: String): Download?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(download: Download): Long

    @Update
    suspend fun update(download: Download)

    @Delete
    suspend fun delete(download: Download)

    @Query("DELETE FROM downloads WHERE animeId = :animeId")
    suspend fun deleteAllForAnime(animeId: Int)

    @Query("DELETE FROM downloads WHERE id = :downloadId")
    suspend fun deleteById(downloadId: Int)

    @Query("SELECT DISTINCT animeId FROM downloads ORDER BY animeId")
    fun getDistinctAnimeIds(): Flow<List<Int>>
}
