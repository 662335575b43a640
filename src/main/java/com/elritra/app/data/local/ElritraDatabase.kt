/*
 * Declares the Room database over all eight entity tables and exposes one DAO per table.
 * getInstance lazily builds one process-wide instance stored in the file anime.db, using the
 * application context rather than the caller's context.
 */
package com.elritra.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.elritra.app.data.model.Anime
import com.elritra.app.data.model.Download
import com.elritra.app.data.model.Episode
import com.elritra.app.data.model.MyListEntity
import com.elritra.app.data.model.Player
import com.elritra.app.data.model.RecentEntity
import com.elritra.app.data.model.Server
import com.elritra.app.data.model.WatchProgress

/**
 * With fallbackToDestructiveMigration, a device schema version other than 12 and no registered
 * migration makes Room drop and recreate every table, losing downloads, lists and progress.
 */
@Database(
    entities = [Anime::class, Episode::class, Server::class, Player::class, RecentEntity::class, MyListEntity::class, WatchProgress::class, Download::class], 
    version = 12, 
    exportSchema = false
)
abstract class ElritraDatabase : RoomDatabase() {
    abstract fun animeDao(): AnimeDao
    abstract fun episodeDao(): EpisodeDao
    abstract fun serverDao(): ServerDao
    abstract fun playerDao(): PlayerDao
    abstract fun recentsDao(): RecentsDao
    abstract fun myListDao(): MyListDao
    abstract fun watchProgressDao(): WatchProgressDao
    abstract fun downloadDao(): DownloadDao

    companion object {
        @Volatile
        private var INSTANCE: ElritraDatabase? = null

        fun getInstance(context: Context): ElritraDatabase {
            // The volatile read skips the lock once the database is built; the second null check
            // inside synchronized stops two threads that both saw null from building two
            // databases.
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    ElritraDatabase::class.java,
                    "anime.db"
                ).fallbackToDestructiveMigration().build()
                INSTANCE = instance
                instance
            }
        }
    }
}
