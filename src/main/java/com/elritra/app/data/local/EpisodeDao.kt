/*
 * Room access to the episodes table, joined with players for language lookups; inserts replace
 * rows on the composite (id, number) key.
 */
package com.elritra.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.MapInfo
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elritra.app.data.model.Episode
import com.elritra.app.data.model.EpisodeDetails
import kotlinx.coroutines.flow.Flow

@Dao
interface EpisodeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(episodes: List<Episode>)

    @Query("""
        SELECT 
            e.animeId, 
            e.number
        FROM episodes e
    """)
    /**
     * Groups rows into a map from animeId to that anime's episode numbers, in whatever order
     * SQLite returns them.
     */
    @MapInfo(keyColumn = "animeId", valueColumn = "number")
    fun getAllEpisodes(): Flow<Map<Int, List<String>>>
    
    @Query("""
        SELECT DISTINCT e.animeId, p.language 
        FROM episodes e 
        JOIN players p ON e.id = p.episodeId
    """)
    fun getAnimeLanguages(): Flow<List<AnimeLanguage>>

    @Query("DELETE FROM episodes")
    suspend fun clearAll()

    /**
     * Row shape for getAnimeLanguages; DISTINCT yields one row per anime and language pair.
     */
    data class AnimeLanguage(val animeId: Int, val language: Int)
}
