/*
 * Hands Dagger a RecentsDao by taking an ElritraDatabase from the stored provider on each get()
 * and passing it to AppModule.provideRecentsDao.
 */
package com.elritra.app.di;

import com.elritra.app.data.local.RecentsDao;
import com.elritra.app.data.local.ElritraDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideRecentsDaoFactory implements Factory<RecentsDao> {
  private final Provider<ElritraDatabase> dbProvider;

  public AppModule_ProvideRecentsDaoFactory(Provider<ElritraDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public RecentsDao get() {
    return provideRecentsDao(dbProvider.get());
  }

  public static AppModule_ProvideRecentsDaoFactory create(Provider<ElritraDatabase> dbProvider) {
    // Only stores the provider; nothing is fetched from it until get() runs.
    return new AppModule_ProvideRecentsDaoFactory(dbProvider);
  }

  public static RecentsDao provideRecentsDao(ElritraDatabase db) {
    // A null from the module throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRecentsDao(db));
  }
}
