/*
 * Builds GridViewModel instances for dependency injection. Unlike the other screens' factories, it
 * takes the SessionRepository provider first and the SavedStateHandle provider second. Each get()
 * draws one value from each provider in that order and passes them to the static newInstance.
 */
package com.eldenix.app.ui.screens.grid;

import androidx.lifecycle.SavedStateHandle;

import com.eldenix.app.domain.repository.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GridViewModel_Factory implements Factory<GridViewModel> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public GridViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public GridViewModel get() {
    // The repository comes first here because the GridViewModel constructor takes it before the
    // handle, so swapping the order would not compile. Each call builds a new view model.
    return newInstance(sessionRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Static entry point that builds the factory from its providers. The argument order is
   * repository first, then handle, and it must match the constructor above.
   */
  public static GridViewModel_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new GridViewModel_Factory(sessionRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Direct constructor call with no caching, so identical arguments still yield separate
   * instances.
   */
  public static GridViewModel newInstance(SessionRepository sessionRepository,
      SavedStateHandle savedStateHandle) {
    return new GridViewModel(sessionRepository, savedStateHandle);
  }
}
