/*
 * Registers GridViewModel with Hilt's view-model lookup. BindsModule adds the injected instance to
 * a ViewModel map under the class's fully qualified name, and KeyModule contributes that same name
 * to a key set.
 */
package com.eldenix.app.ui.screens.grid;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class GridViewModel_HiltModules {
  private GridViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Keep this StringKey identical to the string KeyModule.provide returns, so the map entry and
     * the key-set entry line up.
     */
    @Binds
    @IntoMap
    @StringKey("com.eldenix.app.ui.screens.grid.GridViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(GridViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.eldenix.app.ui.screens.grid.GridViewModel";
    }
  }
}
