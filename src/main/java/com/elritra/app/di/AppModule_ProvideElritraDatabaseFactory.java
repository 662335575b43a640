/*
 * Hands Dagger an ElritraDatabase that AppModule.provideElritraDatabase builds from a Context; the
 * Context is taken from the stored provider on every get().
 */
package com.elritra.app.di;

import android.content.Context;

import com.elritra.app.data.local.ElritraDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideElritraDatabaseFactory implements Factory<ElritraDatabase> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideElritraDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ElritraDatabase get() {
    // Nothing is cached here, so every call looks up the provider again and calls the module
    // method again.
    return provideElritraDatabase(contextProvider.get());
  }

  public static AppModule_ProvideElritraDatabaseFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideElritraDatabaseFactory(contextProvider);
  }

  public static ElritraDatabase provideElritraDatabase(Context context) {
    // Throws a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideElritraDatabase(context));
  }
}
