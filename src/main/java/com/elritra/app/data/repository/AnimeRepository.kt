/*
 * Declares the repository contract: reads come back as Flow streams and writes as suspend calls,
 * covering the catalog of animes and episodes, the My List and recents id sets, per-episode watch
 * progress, and download records. Episodes are keyed by an anime id plus an episode number held as
 * a String, not an Int.
 */
package com.elritra.app.data.repository

import com.elritra.app.data.local.EpisodeDao
import com.elritra.app.data.model.Anime
import com.elritra.app.data.model.Download
import com.elritra.app.data.model.EpisodeDetails
import com.elritra.app.data.model.WatchProgress
import kotlinx.coroutines.flow.Flow

interface AnimeRepository {
    fun getAllAnimes(): Flow<List<Anime>>
    fun getAnimeById(animeId: Int): Flow<Anime?>
    fun getEpisodesForAnime(animeId: Int): Flow<List<EpisodeDetails>>

    suspend fun initialSetup()

    fun getRecentIds(): Flow<List<Int>>
    fun getMyListIds(): Flow<List<Int>>
    fun isInMyList(animeId: Int): Flow<Boolean>
    suspend fun addToRecents(animeId: Int)
    /**
     * In the shown implementation, the id is removed only when the last watched episode is
     * completed and is also the highest-numbered episode.
     */
    suspend fun removeFromRecentsIfCompleted(animeId: Int)

    suspend fun toggleInMyList(animeId: Int)

    /**
     * The completed flag is stored as given and is not derived from progressMs and durationMs.
     */
    suspend fun saveWatchProgress(animeId: Int, episodeNumber: String, progressMs: Long, durationMs: Long, completed: Boolean)
    fun getWatchProgress(animeId: Int, episodeNumber: String): Flow<WatchProgress?>
    fun getLastWatchedEpisode(animeId: Int): Flow<WatchProgress?>
    fun getDownloadsForAnime(animeId: Int): Flow<List<Download>>
    suspend fun deleteWatchProgress(animeId: Int, episodeNumber: String)
    fun getAnimeLanguages(): Flow<List<EpisodeDao.AnimeLanguage>>

    fun getDownloadedAnimeIds(): Flow<List<Int>>

    // Download methods
    fun getAllDownloads(): Flow<List<Download>>
    fun getDownloadsByAnime(animeId: Int): Flow<List<Download>>
    suspend fun insertDownload(download: Download): Long
    suspend fun updateDownload(download: Download)
    suspend fun deleteDownload(download: Download)
    suspend fun deleteDownloadsForAnime(animeId: Int)
    suspend fun getDownload(animeId: Int, episodeNumber: String): Download?

    suspend fun startEpisodeDownload(
        animeId: Int,
        animeName: String,
        animePoster: String,
        episodeNumber: String,
        allServerUrls: Array<String>
    )
}
