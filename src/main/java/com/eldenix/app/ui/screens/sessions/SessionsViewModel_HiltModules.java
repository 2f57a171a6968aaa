/*
 * Registers SessionsViewModel with Hilt's ViewModel lookup through two Dagger modules. KeyModule
 * adds the class name to the key set, and BindsModule maps that same name to the ViewModel
 * binding.
 */
package com.eldenix.app.ui.screens.sessions;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SessionsViewModel_HiltModules {
  private SessionsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // This string must equal the StringKey in BindsModule so that the key-set entry and the map
      // entry name the same class.
      return "com.eldenix.app.ui.screens.sessions.SessionsViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.eldenix.app.ui.screens.sessions.SessionsViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(SessionsViewModel vm);
  }
}
