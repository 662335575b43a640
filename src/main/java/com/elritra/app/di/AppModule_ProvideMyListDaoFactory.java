/*
 * Hands Dagger a MyListDao: each get() takes an ElritraDatabase from the stored provider and
 * passes it to AppModule.provideMyListDao.
 */
package com.elritra.app.di;

import com.elritra.app.data.local.MyListDao;
import com.elritra.app.data.local.ElritraDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMyListDaoFactory implements Factory<MyListDao> {
  private final Provider<ElritraDatabase> dbProvider;

  public AppModule_ProvideMyListDaoFactory(Provider<ElritraDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MyListDao get() {
    // The database is looked up on each call, not when the factory is constructed.
    return provideMyListDao(dbProvider.get());
  }

  public static AppModule_ProvideMyListDaoFactory create(Provider<ElritraDatabase> dbProvider) {
    return new AppModule_ProvideMyListDaoFactory(dbProvider);
  }

  /**
   * Can be called without a factory instance; a null result from the module throws a
   * NullPointerException.
   */
  public static MyListDao provideMyListDao(ElritraDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMyListDao(db));
  }
}
