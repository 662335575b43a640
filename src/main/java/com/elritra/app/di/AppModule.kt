/*
 * Supplies app-wide objects to Hilt's singleton component: a Retrofit-built FileDownloadService,
 * the ElritraDatabase and a SharedPreferences file, each created once. The DAO providers are
 * unscoped, so each injection asks that one database for its DAO. Hilt creates the database before
 * any DAO provider runs, so callers need no setup order.
 */
package com.elritra.app.di

import android.content.Context
import android.content.SharedPreferences
import com.elritra.app.data.local.AnimeDao
import com.elritra.app.data.local.DownloadDao
import com.elritra.app.data.local.EpisodeDao
import com.elritra.app.data.local.MyListDao
import com.elritra.app.data.local.PlayerDao
import com.elritra.app.data.local.RecentsDao
import com.elritra.app.data.local.ServerDao
import com.elritra.app.data.local.ElritraDatabase
import com.elritra.app.data.local.WatchProgressDao
import com.elritra.app.data.network.FileDownloadService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

/**
 * Name of the preference file that provideSharedPreferences opens.
 */
const val PREFS_NAME = "elritra_prefs"

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideFileDownloadService(): FileDownloadService {
        // No converter factory is added, so FileDownloadService calls can only use Retrofit's
        // built-in body types such as ResponseBody; the base URL ends in "/" so relative paths
        // resolve beneath it.
        return Retrofit.Builder()
            .baseUrl("https://raw.githubusercontent.com/example-owner/example-owner.github.io/refs/heads/main/")
            .build()
            .create(FileDownloadService::class.java)
    }

    @Provides
    @Singleton
    fun provideElritraDatabase(@ApplicationContext context: Context): ElritraDatabase {
        // The application context outlives every activity, so the database handle is not tied to
        // any one screen.
        return ElritraDatabase.getInstance(context)
    }

    @Provides
    @Singleton
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences {
        // MODE_PRIVATE limits access to this app's own process and user id.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    @Provides
    fun provideAnimeDao(db: ElritraDatabase): AnimeDao = db.animeDao()

    @Provides
    fun provideMyListDao(db: ElritraDatabase): MyListDao = db.myListDao()
    
    @Provides
    fun provideRecentsDao(db: ElritraDatabase): RecentsDao = db.recentsDao()

    @Provides
    fun provideEpisodeDao(db: ElritraDatabase): EpisodeDao = db.episodeDao() // Provides EpisodeDao

    @Provides
    fun providePlayerDao(db: ElritraDatabase): PlayerDao = db.playerDao() // Provides PlayerDao

    @Provides
    fun provideServerDao(db: ElritraDatabase): ServerDao = db.serverDao() // Provides ServerDao

    @Provides
    fun provideDownloadDao(db: ElritraDatabase): DownloadDao = db.downloadDao() // Provides DownloadDao

    @Provides
    fun provideWatchProgressDao(db: ElritraDatabase): WatchProgressDao = db.watchProgressDao() // Provides WatchProgressDao
}
