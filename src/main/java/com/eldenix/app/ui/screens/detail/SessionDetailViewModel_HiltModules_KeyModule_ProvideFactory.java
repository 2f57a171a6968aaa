/*
 * Wraps KeyModule.provide as a Factory of String, handing out one shared instance that is created
 * lazily.
 */
package com.eldenix.app.ui.screens.detail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SessionDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SessionDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The nested InstanceHolder class is initialized only when create first reads INSTANCE, so the
    // JVM builds the single object once without explicit locking.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails if provide returns null; here it returns a constant class name.
    return Preconditions.checkNotNullFromProvides(SessionDetailViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final SessionDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SessionDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
