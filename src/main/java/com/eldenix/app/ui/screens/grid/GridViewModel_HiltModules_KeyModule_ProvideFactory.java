/*
 * Wraps KeyModule.provide as a Factory of String and shares one lazily built instance of itself.
 */
package com.eldenix.app.ui.screens.grid;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GridViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static GridViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // INSTANCE is created only when InstanceHolder is first loaded by this call, and the JVM's
    // class initialization makes that happen once without explicit locking.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails if provide returns null; here it returns a constant name.
    return Preconditions.checkNotNullFromProvides(GridViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final GridViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GridViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
