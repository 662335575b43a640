/*
 * Builds PlayerViewModel instances for Dagger from three providers: a SavedStateHandle, an
 * application Context and an AnimeRepository. create only stores the providers. get pulls one
 * value from each, in constructor order, and hands them to newInstance, which calls the
 * constructor.
 */
package com.elritra.app.ui.player;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.elritra.app.data.repository.AnimeRepository;

import dagger.internal.Factory;

public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  private final javax.inject.Provider<SavedStateHandle> savedStateHandleProvider;

  private final javax.inject.Provider<Context> appContextProvider;

  private final javax.inject.Provider<AnimeRepository> repositoryProvider;

  public PlayerViewModel_Factory(javax.inject.Provider<SavedStateHandle> savedStateHandleProvider,
      javax.inject.Provider<Context> appContextProvider,
      javax.inject.Provider<AnimeRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.appContextProvider = appContextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PlayerViewModel get() {
    // Every call builds a new view model. Whether the three arguments are shared between calls
    // depends on how each provider is scoped.
    return newInstance(savedStateHandleProvider.get(), appContextProvider.get(), repositoryProvider.get());
  }

  public static PlayerViewModel_Factory create(
      javax.inject.Provider<SavedStateHandle> savedStateHandleProvider,
      javax.inject.Provider<Context> appContextProvider,
      javax.inject.Provider<AnimeRepository> repositoryProvider) {
    return new PlayerViewModel_Factory(savedStateHandleProvider, appContextProvider, repositoryProvider);
  }

  /**
   * Takes ready-made values, so a caller that already holds the dependencies can build the view
   * model without providers.
   */
  public static PlayerViewModel newInstance(SavedStateHandle savedStateHandle, Context appContext,
      AnimeRepository repository) {
    return new PlayerViewModel(savedStateHandle, appContext, repository);
  }
}
