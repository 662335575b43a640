/*
 * Tells Hilt to satisfy AnimeRepository with AnimeRepositoryImpl, one instance shared by all
 * injections; Hilt must be able to construct the implementation itself.
 */
package com.elritra.app.di

import com.elritra.app.data.repository.AnimeRepository
import com.elritra.app.data.repository.AnimeRepositoryImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindAnimeRepository(
        impl: AnimeRepositoryImpl
    ): AnimeRepository
}
