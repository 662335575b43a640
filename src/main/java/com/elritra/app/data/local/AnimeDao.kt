/*
 * Room queries for the animes table: Flows that re-emit on table changes, plus suspend bulk
 * insert, count and wipe.
 */
package com.elritra.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elritra.app.data.model.Anime
import com.elritra.app.data.model.EpisodeDetails
import kotlinx.coroutines.flow.Flow

@Dao
interface AnimeDao {
    /**
     * poster IS NULL gives 0 or 1, so ascending order lists animes with a poster first and those
     * without last.
     */
    @Query("SELECT * FROM animes ORDER BY poster IS NULL ASC")
    fun getAllAnimes(): Flow<List<Anime>>

    @Query("SELECT * FROM animes WHERE id = :animeId")
    fun getAnimeById(animeId: Int): Flow<Anime?>

    /**
     * Inner joins drop episodes with no player or no matching server, and DISTINCT collapses
     * repeated number, language, link and server rows.
     */
    @Query("""
        SELECT DISTINCT e.number, p.language, p.link, s.name as serverName 
        FROM episodes e 
        JOIN players p ON e.id = p.episodeId 
        JOIN servers s ON p.serverId = s.id 
        WHERE e.animeId = :animeId 
        ORDER BY e.number ASC, s.name ASC
    """)
    fun getEpisodesForAnime(animeId: Int): Flow<List<EpisodeDetails>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(animes: List<Anime>)

    @Query("SELECT COUNT(*) FROM animes")
    suspend fun getAnimeCount(): Int

    @Query("DELETE FROM animes")
    suspend fun clearAllAnimes()
}
