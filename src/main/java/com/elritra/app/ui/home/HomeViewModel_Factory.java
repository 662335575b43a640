/*
 * Builds a HomeViewModel for Dagger from an AnimeRepository and a Context, each fetched from its
 * stored provider when get() runs.
 */
package com.elritra.app.ui.home;

import android.content.Context;

import com.elritra.app.data.repository.AnimeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<AnimeRepository> animeRepositoryProvider;

  private final Provider<Context> contextProvider;

  public HomeViewModel_Factory(Provider<AnimeRepository> animeRepositoryProvider,
      Provider<Context> contextProvider) {
    this.animeRepositoryProvider = animeRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public HomeViewModel get() {
    // Both providers are queried on each call, and a new HomeViewModel is made every time.
    return newInstance(animeRepositoryProvider.get(), contextProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<AnimeRepository> animeRepositoryProvider,
      Provider<Context> contextProvider) {
    return new HomeViewModel_Factory(animeRepositoryProvider, contextProvider);
  }

  /**
   * Builds the view model from ready values without going through any provider or null check.
   */
  public static HomeViewModel newInstance(AnimeRepository animeRepository, Context context) {
    return new HomeViewModel(animeRepository, context);
  }
}
