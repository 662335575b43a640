/*
 * Registers UserViewModel with Hilt through two Dagger modules. BindsModule puts it into the
 * multibound ViewModel map under its fully qualified class name, and KeyModule adds that name to a
 * string set.
 */
package com.elritra.app.ui.user;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class UserViewModel_HiltModules {
  private UserViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.elritra.app.ui.user.UserViewModel")
    public abstract ViewModel binds(UserViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Same text as the @StringKey in BindsModule, so the set entry and the map key name one view
      // model.
      return "com.elritra.app.ui.user.UserViewModel";
    }
  }
}
