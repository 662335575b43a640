/*
 * Builds an EpisodesViewModel for Dagger from three inputs, an AnimeRepository, a Context and a
 * SavedStateHandle, each fetched from its own provider when get() runs.
 */
package com.elritra.app.ui.episodes;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.elritra.app.data.repository.AnimeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EpisodesViewModel_Factory implements Factory<EpisodesViewModel> {
  private final Provider<AnimeRepository> repositoryProvider;

  private final Provider<Context> contextProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public EpisodesViewModel_Factory(Provider<AnimeRepository> repositoryProvider,
      Provider<Context> contextProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public EpisodesViewModel get() {
    // All three providers are queried on every call, in the constructor's argument order, so each
    // call yields a new EpisodesViewModel.
    return newInstance(repositoryProvider.get(), contextProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Only wraps the providers; nothing is resolved until get().
   */
  public static EpisodesViewModel_Factory create(Provider<AnimeRepository> repositoryProvider,
      Provider<Context> contextProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    return new EpisodesViewModel_Factory(repositoryProvider, contextProvider, savedStateHandleProvider);
  }

  /**
   * Creates the view model directly from ready values, with no null checks on the arguments.
   */
  public static EpisodesViewModel newInstance(AnimeRepository repository, Context context,
      SavedStateHandle savedStateHandle) {
    return new EpisodesViewModel(repository, context, savedStateHandle);
  }
}
