/*
 * Keeps the local catalog in step with a catalog published remotely, and serves as the app's
 * single point of data access. At startup, initialSetup compares a remote version number with the
 * one kept in SharedPreferences. When the remote one is higher, a zipped SQLite file is downloaded
 * to the cache directory and extracted, and its animes, episodes, players and servers rows are
 * copied into the Room database inside one transaction. Only after that is the new version stored.
 * Most other methods pass straight through to Room DAOs, while a few add logic: toggling list
 * membership, queuing download work through WorkManager, and pruning recents once the final
 * episode is watched.
 */
package com.elritra.app.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.room.withTransaction
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.elritra.app.data.local.AnimeDao
import com.elritra.app.data.local.DownloadDao
import com.elritra.app.data.local.EpisodeDao
import com.elritra.app.data.local.MyListDao
import com.elritra.app.data.local.PlayerDao
import com.elritra.app.data.local.RecentsDao
import com.elritra.app.data.local.ServerDao
import com.elritra.app.data.local.ElritraDatabase
import com.elritra.app.data.local.WatchProgressDao
import com.elritra.app.data.model.Anime
import com.elritra.app.data.model.Download
import com.elritra.app.data.model.Episode
import com.elritra.app.data.model.EpisodeDetails
import com.elritra.app.data.model.MyListEntity
import com.elritra.app.data.model.Player
import com.elritra.app.data.model.RecentEntity
import com.elritra.app.data.model.Server
import com.elritra.app.data.model.WatchProgress
import com.elritra.app.data.network.FileDownloadService
import com.elritra.app.workers.DownloadWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Preference key holding the version of the last catalog that was fully imported. An absent key
 * reads as 0, so the first successful check against any positive remote version starts an import.
 */
const val PREFS_DB_VERSION_KEY = "db_version"

/**
 * Hilt provides one shared instance. All the state it relies on lives in the injected database,
 * DAOs and preferences, not in fields of its own.
 */
@Singleton
class AnimeRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: ElritraDatabase,
    private val animeDao: AnimeDao,
    private val myListDao: MyListDao,
    private val recentsDao: RecentsDao,
    private val episodeDao: EpisodeDao,
    private val playerDao: PlayerDao,
    private val serverDao: ServerDao,
    private val downloadService: FileDownloadService,
    private val downloadDao: DownloadDao,
    private val prefs: SharedPreferences,
    private val watchProgressDao: WatchProgressDao
) : AnimeRepository {

    /**
     * Suspends the caller until any needed catalog import finishes, so screens opened afterwards
     * read a complete catalog. Network failures, a bad version file and import errors are all
     * logged and not rethrown, which leaves whatever data is already local.
     */
    override suspend fun initialSetup() {
        withContext(Dispatchers.IO) {
            Log.d("UpdateCheck", "Iniciando verificación de integridad y versión...")
            try {
                val currentTimestamp = System.currentTimeMillis()
                val localVersion = prefs.getInt(PREFS_DB_VERSION_KEY, 0)

                // The timestamp is appended as a query parameter so each request URL differs,
                // which keeps intermediate caches from returning an older version file.
                val response = downloadService.downloadFile("version.txt?t=$currentTimestamp")
                if (!response.isSuccessful) {
                    Log.e("UpdateCheck", "Error de red al verificar versión. Entrando con datos locales.")
                    return@withContext
                }

                val remoteVersionStr = response.body()?.string()?.trim()
                // A missing body or non-numeric text becomes -1. Stored versions start at 0 and
                // only ever increase, so -1 never triggers an import. Example: "7\n" trims to 7,
                // which against a stored 5 starts an update.
                val remoteVersion = remoteVersionStr?.toIntOrNull() ?: -1

                if (remoteVersion > localVersion) {
                    Log.d("UpdateCheck", "Nueva versión detectada ($remoteVersion). Bloqueando hasta completar...")

                    // The stored version is bumped inside this call only after the import
                    // succeeds. A failure here leaves localVersion unchanged, so the same
                    // comparison repeats on the next launch.
                    val success = downloadAndPrepopulateDatabase(remoteVersion)

                    if (success) {
                        Log.d("UpdateCheck", "Actualización terminada. Liberando pantalla principal.")
                    } else {
                        Log.e("UpdateCheck", "La actualización falló. Se intentará en el próximo inicio.")
                    }
                } else {
                    Log.d("UpdateCheck", "Todo al día. Entrando a la app.")
                }

            } catch (e: Exception) {
                Log.e("UpdateCheck", "Error en setup inicial: ${e.message}")
            }
        }
    }

    /**
     * Returns true only when the download, the extraction, the transactional copy and the version
     * write all complete. Any exception yields false.
     */
    private suspend fun downloadAndPrepopulateDatabase(newVersion: Int): Boolean = withContext(Dispatchers.IO) {
        try {
            val timestamp = System.currentTimeMillis()
            val zipFileName = "anime.zip"
            val extractedDbName = "temp_anime.db"

            val extractedDbFile = File(context.cacheDir, extractedDbName)
            // A leftover file from an interrupted earlier run is removed so extraction starts from
            // an empty file.
            if (extractedDbFile.exists()) extractedDbFile.delete()

            // 1. Descargar el ZIP
            val response = downloadService.downloadFile("$zipFileName?t=$timestamp")
            if (!response.isSuccessful) {
                return@withContext false
            }

            // Solo se extrae la primera entrada que no sea un directorio
            response.body()?.byteStream()?.use { inputStream ->
                ZipInputStream(inputStream).use { zipIn ->
                    var entry = zipIn.nextEntry
                    while (entry != null && entry.isDirectory) {
                        entry = zipIn.nextEntry
                    }
                    // If the archive has no entries or holds only directories, no database file is
                    // produced, and the method returns false before any local table is touched.
                    if (entry != null) {
                        FileOutputStream(extractedDbFile).use { out ->
                            zipIn.copyTo(out, bufferSize = 65536)
                        }
                    } else {
                        return@withContext false
                    }
                }
            }

            // 2. Transferencia y transformación de datos de la BD remota a la BD local
            db.withTransaction {
                // Rows are buffered and inserted 1000 at a time to bound memory. For example,
                // 2,500 source rows give inserts of 1000 and 1000 during the scan and a final 500
                // after it. Every clear and insert runs inside this Room transaction, so an
                // exception anywhere rolls them back and the previous tables are restored rather
                // than left empty.
                val batchSize = 1000

                // Abrir la base de datos descargada nativamente
                val sourceDb = SQLiteDatabase.openDatabase(extractedDbFile.path, null, SQLiteDatabase.OPEN_READONLY)

                // Yields null for a column index of -1 or an SQL NULL value, so optional text
                // columns map to nullable fields.
                fun getStringOrNull(cursor: Cursor, index: Int): String? {
                    return if (index == -1 || cursor.isNull(index)) null else cursor.getString(index)
                }

                // use closes the read-only source database when all four copies finish or when one
                // of them throws.
                sourceDb.use {
                    // =========================================================================
                    // MIGRANDO ANIMES
                    // =========================================================================
                    sourceDb.rawQuery("SELECT id, name, name_alternative, poster, overview, banner, genres FROM animes", null).use { cursor ->
                        val list = ArrayList<Anime>(batchSize)
                        // The local table is emptied just before it is refilled, which makes the
                        // import a full replacement rather than a merge: rows absent from the new
                        // file disappear locally.
                        animeDao.clearAllAnimes() // Limpiar base de datos local antes de cargar

                        // moveToFirst returns false on an empty source table, so the loop is
                        // skipped and the local table stays empty after the clear.
                        if (cursor.moveToFirst()) {
                            do {
                                list.add(
                                    Anime(
                                        id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                                        name = cursor.getString(cursor.getColumnIndexOrThrow("name")),
                                        alternativeNames = getStringOrNull(cursor, cursor.getColumnIndexOrThrow("name_alternative")),
                                        poster = getStringOrNull(cursor, cursor.getColumnIndexOrThrow("poster")),
                                        overview = getStringOrNull(cursor, cursor.getColumnIndexOrThrow("overview")),
                                        banner = getStringOrNull(cursor, cursor.getColumnIndexOrThrow("banner")),
                                        genres = getStringOrNull(cursor, cursor.getColumnIndexOrThrow("genres"))
                                    )
                                )
                                if (list.size >= batchSize) {
                                    animeDao.insertAll(list)
                                    list.clear()
                                }
                            } while (cursor.moveToNext())
                        }
                        // Flushes the last partial batch. When the row count is an exact multiple
                        // of 1000, the list is already empty and no extra insert runs.
                        if (list.isNotEmpty()) animeDao.insertAll(list)
                    }

                    // =========================================================================
                    // MIGRANDO EPISODES
                    // =========================================================================
                    sourceDb.rawQuery("SELECT id, anime_id, number FROM episodes", null).use { cursor ->
                        val list = ArrayList<Episode>(batchSize)
                        // Same clear, batch and flush pattern as the anime copy, applied to
                        // episode rows.
                        episodeDao.clearAll()

                        if (cursor.moveToFirst()) {
                            do {
                                list.add(
                                    Episode(
                                        id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                                        animeId = cursor.getInt(cursor.getColumnIndexOrThrow("anime_id")),
                                        number = cursor.getString(cursor.getColumnIndexOrThrow("number"))
                                    )
                                )
                                if (list.size >= batchSize) {
                                    episodeDao.insertAll(list)
                                    list.clear()
                                }
                            } while (cursor.moveToNext())
                        }
                        if (list.isNotEmpty()) episodeDao.insertAll(list)
                    }

                    // =========================================================================
                    // MIGRANDO PLAYERS
                    // =========================================================================
                    sourceDb.rawQuery("SELECT id, episode_id, server_id, language, link FROM players", null).use { cursor ->
                        val list = ArrayList<Player>(batchSize)
                        // Players carry episode and server ids plus an integer language code. They
                        // are copied as they are, with no lookup of those ids in the other tables.
                        playerDao.clearAll()

                        if (cursor.moveToFirst()) {
                            do {
                                list.add(
                                    Player(
                                        id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                                        episodeId = cursor.getInt(cursor.getColumnIndexOrThrow("episode_id")),
                                        serverId = cursor.getInt(cursor.getColumnIndexOrThrow("server_id")),
                                        language = cursor.getInt(cursor.getColumnIndexOrThrow("language")),
                                        link = cursor.getString(cursor.getColumnIndexOrThrow("link"))
                                    )
                                )
                                if (list.size >= batchSize) {
                                    playerDao.insertAll(list)
                                    list.clear()
                                }
                            } while (cursor.moveToNext())
                        }
                        if (list.isNotEmpty()) playerDao.insertAll(list)
                    }

                    // =========================================================================
                    // MIGRANDO SERVERS
                    // =========================================================================
                    sourceDb.rawQuery("SELECT id, name FROM servers", null).use { cursor ->
                        val list = ArrayList<Server>(batchSize)
                        // Servers are copied last, still within the same transaction.
                        serverDao.clearAll()

                        if (cursor.moveToFirst()) {
                            do {
                                list.add(
                                    Server(
                                        id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                                        name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                                    )
                                )
                                if (list.size >= batchSize) {
                                    serverDao.insertAll(list)
                                    list.clear()
                                }
                            } while (cursor.moveToNext())
                        }
                        if (list.isNotEmpty()) serverDao.insertAll(list)
                    }
                }
            }

            // commit writes synchronously, so the new version is on disk before true is returned.
            // This line runs only after the transaction has returned without throwing.
            prefs.edit().putInt(PREFS_DB_VERSION_KEY, newVersion).commit()
            // The file is deleted only on success. After a failure, the extracted file stays in
            // the cache until the next attempt removes it at the start.
            if (extractedDbFile.exists()) extractedDbFile.delete()

            true
        } catch (e: Exception) {
            Log.e("UpdateCheck", "Error fatal migrando DB: ${e.message}")
            false
        }
    }

    /**
     * These accessors hand back the DAO Flows unchanged; any filtering or joining lives in the DAO
     * queries.
     */
    override fun getAllAnimes(): Flow<List<Anime>> = animeDao.getAllAnimes()
    override fun getMyListIds(): Flow<List<Int>> = myListDao.getMyListIds()
    override fun getRecentIds(): Flow<List<Int>> = recentsDao.getRecentIds()
    override fun getAnimeById(animeId: Int): Flow<Anime?> = animeDao.getAnimeById(animeId)
    override fun getEpisodesForAnime(animeId: Int): Flow<List<EpisodeDetails>> = animeDao.getEpisodesForAnime(animeId)
    override fun isInMyList(animeId: Int): Flow<Boolean> = myListDao.isInMyList(animeId)
    /**
     * Reads the current membership, then deletes or inserts accordingly, so two calls in a row
     * restore the original state.
     */
    override suspend fun toggleInMyList(animeId: Int) {
        if (myListDao.isCurrentlyInList(animeId)) {
            myListDao.delete(animeId)
        } else {
            myListDao.insert(MyListEntity(animeId = animeId))
        }
    }

    override fun getAnimeLanguages(): Flow<List<EpisodeDao.AnimeLanguage>> = episodeDao.getAnimeLanguages()
    /**
     * Stamps the entry with the current wall-clock time in milliseconds.
     */
    override suspend fun addToRecents(animeId: Int) = recentsDao.insert(RecentEntity(animeId = animeId,timestamp = System.currentTimeMillis()))

    override fun getAllDownloads(): Flow<List<Download>> = downloadDao.getAllDownloads()

    override fun getDownloadsByAnime(animeId: Int): Flow<List<Download>> = downloadDao.getDownloadsByAnime(animeId)

    override suspend fun getDownload(animeId: Int, episodeNumber: String): Download? =
        downloadDao.getDownload(animeId, episodeNumber)

    override suspend fun insertDownload(download: Download): Long = downloadDao.insert(download)

    override suspend fun updateDownload(download: Download) = downloadDao.update(download)

    override suspend fun deleteDownload(download: Download) = downloadDao.delete(download)

    override fun getDownloadsForAnime(animeId: Int): Flow<List<Download>> = downloadDao.getDownloadsForAnime(animeId)

    override suspend fun deleteDownloadsForAnime(animeId: Int) = downloadDao.deleteAllForAnime(animeId)

    override suspend fun startEpisodeDownload(animeId: Int, animeName: String, animePoster: String, episodeNumber: String, allServerUrls: Array<String>) {
        // These keys form the input Data handed to DownloadWorker, so they must match the names
        // that worker looks up.
        val inputData = workDataOf(
            "animeId" to animeId,
            "animeName" to animeName,
            "animePoster" to animePoster,
            "episodeNumber" to episodeNumber,
            "allServerUrls" to allServerUrls
        )

        val downloadRequest = OneTimeWorkRequest.Builder(DownloadWorker::class.java)
            .setInputData(inputData)
            .build()

        // Each call enqueues a fresh one-time request with no constraints and no unique name, so
        // repeated calls for the same episode queue separate pieces of work.
        WorkManager.getInstance(context).enqueue(downloadRequest)
    }

    override fun getDownloadedAnimeIds(): Flow<List<Int>> {
        return downloadDao.getDistinctAnimeIds()
    }


    /**
     * Builds one WatchProgress row from the arguments and hands it to the DAO.
     */
    override suspend fun saveWatchProgress(animeId: Int, episodeNumber: String, progressMs: Long, durationMs: Long, completed: Boolean) {
        watchProgressDao.insertProgress(WatchProgress(
            animeId = animeId,
            episodeNumber = episodeNumber,
            progressMs = progressMs,
            durationMs = durationMs,
            completed = completed
        ))
    }

    override fun getWatchProgress(animeId: Int, episodeNumber: String): Flow<WatchProgress?> {
        return watchProgressDao.getProgress(animeId, episodeNumber)
    }

    override fun getLastWatchedEpisode(animeId: Int): Flow<WatchProgress?> {
        return watchProgressDao.getLastWatchedEpisode(animeId)
    }

    /**
     * Removes the anime from recents only when its latest progress entry is marked completed and
     * belongs to the highest-numbered episode.
     */
    override suspend fun removeFromRecentsIfCompleted(animeId: Int) {
        // 1. Consultar síncronamente el último progreso guardado
        val lastProgress = runBlocking {
            // first() takes the Flow's current value once instead of collecting later updates.
            watchProgressDao.getLastWatchedEpisode(animeId).first()
        }

        // No progress, or a last-watched episode that is not completed, leaves recents untouched.
        if (lastProgress == null || !lastProgress.completed) return

        // 2. Consultar el último episodio disponible del anime
        val allEpisodes = animeDao.getEpisodesForAnime(animeId).first()
        // Episode numbers are strings, so they are compared as floats, and text that does not
        // parse counts as 0. Example: "1", "2" and "12" pick "12", where a string comparison would
        // pick "2". On ties the first of the equal values wins. An empty list gives null, which
        // never equals the stored episode number, so nothing is removed.
        val lastEpisode = allEpisodes.maxByOrNull { it.number.toFloatOrNull() ?: 0f }

        // 3. Si el último visto es el último disponible, borrar de recientes
        if (lastEpisode?.number == lastProgress.episodeNumber) {
            // Reached only when the stored episode number text exactly equals the number text of
            // the highest episode.
            recentsDao.delete(animeId)
        }
    }

    /**
     * Hands the removal of one episode's progress to the DAO.
     */
    override suspend fun deleteWatchProgress(animeId: Int, episodeNumber: String) {
        watchProgressDao.deleteWatchProgress(animeId, episodeNumber)
    }

}
