/*
 * Wraps KeyModule.provide as a Factory of String and shares one lazily created instance of itself
 * across all callers.
 */
package com.eldenix.app.ui.screens.art;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ArtViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ArtViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is loaded only on the first create call, so the JVM's class initialization
    // builds INSTANCE once without explicit locking.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails if provide returns null; here it returns a constant name.
    return Preconditions.checkNotNullFromProvides(ArtViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ArtViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArtViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
