/*
 * Hands Dagger a WatchProgressDao: get() pulls an ElritraDatabase from the stored provider, and
 * AppModule.provideWatchProgressDao derives the DAO from it.
 */
package com.elritra.app.di;

import com.elritra.app.data.local.ElritraDatabase;
import com.elritra.app.data.local.WatchProgressDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideWatchProgressDaoFactory implements Factory<WatchProgressDao> {
  private final Provider<ElritraDatabase> dbProvider;

  public AppModule_ProvideWatchProgressDaoFactory(Provider<ElritraDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public WatchProgressDao get() {
    // Each call repeats the provider lookup and the module call; this class keeps no reference to
    // a DAO.
    return provideWatchProgressDao(dbProvider.get());
  }

  public static AppModule_ProvideWatchProgressDaoFactory create(
      Provider<ElritraDatabase> dbProvider) {
    return new AppModule_ProvideWatchProgressDaoFactory(dbProvider);
  }

  public static WatchProgressDao provideWatchProgressDao(ElritraDatabase db) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWatchProgressDao(db));
  }
}
