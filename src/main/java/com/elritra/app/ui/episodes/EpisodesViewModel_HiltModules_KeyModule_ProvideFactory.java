/*
 * Supplies the EpisodesViewModel key string from KeyModule.provide() to Dagger through one shared
 * factory object.
 */
package com.elritra.app.ui.episodes;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EpisodesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static EpisodesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Throws a NullPointerException if KeyModule.provide() returns null.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(EpisodesViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Java class initialization creates INSTANCE once, on the first create() call.
   */
  private static final class InstanceHolder {
    private static final EpisodesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EpisodesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
