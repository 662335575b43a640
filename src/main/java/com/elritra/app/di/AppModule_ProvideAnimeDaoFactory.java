/*
 * Hands Dagger an AnimeDao: each get() fetches an ElritraDatabase from the stored provider and
 * passes it to AppModule.provideAnimeDao.
 */
package com.elritra.app.di;

import com.elritra.app.data.local.AnimeDao;
import com.elritra.app.data.local.ElritraDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAnimeDaoFactory implements Factory<AnimeDao> {
  private final Provider<ElritraDatabase> dbProvider;

  public AppModule_ProvideAnimeDaoFactory(Provider<ElritraDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public AnimeDao get() {
    return provideAnimeDao(dbProvider.get());
  }

  public static AppModule_ProvideAnimeDaoFactory create(Provider<ElritraDatabase> dbProvider) {
    return new AppModule_ProvideAnimeDaoFactory(dbProvider);
  }

  public static AnimeDao provideAnimeDao(ElritraDatabase db) {
    // If the module method returns null, checkNotNullFromProvides throws a NullPointerException,
    // so callers never receive a null DAO.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAnimeDao(db));
  }
}
