/*
 * Supplies the SessionsViewModel key string to Dagger as a Factory of String. It delegates to
 * KeyModule.provide and passes the result through checkNotNullFromProvides, which rejects a null.
 */
package com.eldenix.app.ui.screens.sessions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SessionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SessionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(SessionsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holder idiom: the factory keeps no state, so one shared instance is built when create first
   * loads this class.
   */
  private static final class InstanceHolder {
    private static final SessionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SessionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
