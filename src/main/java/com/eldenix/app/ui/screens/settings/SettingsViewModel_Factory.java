/*
 * Builds SettingsViewModel instances for Dagger from two providers, one for SettingsRepository and
 * one for UpdateManager. Each call to get asks both providers for a value, repository first, then
 * passes both to newInstance, which calls the constructor directly. The static create method is an
 * alternative to the public constructor.
 */
package com.eldenix.app.ui.screens.settings;

import com.eldenix.app.data.update.UpdateManager;
import com.eldenix.app.domain.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<UpdateManager> updateManagerProvider;

  public SettingsViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UpdateManager> updateManagerProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.updateManagerProvider = updateManagerProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The arguments must follow the SettingsViewModel constructor's order: settings repository
    // first, then update manager.
    return newInstance(settingsRepositoryProvider.get(), updateManagerProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UpdateManager> updateManagerProvider) {
    return new SettingsViewModel_Factory(settingsRepositoryProvider, updateManagerProvider);
  }

  public static SettingsViewModel newInstance(SettingsRepository settingsRepository,
      UpdateManager updateManager) {
    return new SettingsViewModel(settingsRepository, updateManager);
  }
}
