/*
 * Builds ArtViewModel instances for dependency injection. The two providers are stored once at
 * construction, and each get() call asks both for a value and hands them to the static
 * newInstance. create is the static way to build the factory from providers, and newInstance
 * serves callers that already hold both dependencies.
 */
package com.eldenix.app.ui.screens.art;

import androidx.lifecycle.SavedStateHandle;

import com.eldenix.app.domain.repository.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArtViewModel_Factory implements Factory<ArtViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  public ArtViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public ArtViewModel get() {
    // The handle is fetched before the repository, matching the ArtViewModel constructor's
    // parameter order. Since newInstance calls new, every get() returns a distinct ArtViewModel.
    return newInstance(savedStateHandleProvider.get(), sessionRepositoryProvider.get());
  }

  public static ArtViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new ArtViewModel_Factory(savedStateHandleProvider, sessionRepositoryProvider);
  }

  /**
   * Plain constructor call with no caching, so repeated calls with the same arguments still give
   * separate objects.
   */
  public static ArtViewModel newInstance(SavedStateHandle savedStateHandle,
      SessionRepository sessionRepository) {
    return new ArtViewModel(savedStateHandle, sessionRepository);
  }
}
