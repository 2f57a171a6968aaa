/*
 * Builds SessionDetailViewModel instances for dependency injection. The constructor keeps one
 * provider for the SavedStateHandle and one for the SessionRepository. Each get() draws a value
 * from both and passes them to the static newInstance, which calls the view model's constructor.
 * create wraps providers into a factory, and newInstance serves callers that already hold both
 * dependencies.
 */
package com.eldenix.app.ui.screens.detail;

import androidx.lifecycle.SavedStateHandle;

import com.eldenix.app.domain.repository.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionDetailViewModel_Factory implements Factory<SessionDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  public SessionDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public SessionDetailViewModel get() {
    // The handle is resolved before the repository, matching the SessionDetailViewModel
    // constructor's parameter order. A new view model is produced on every call.
    return newInstance(savedStateHandleProvider.get(), sessionRepositoryProvider.get());
  }

  public static SessionDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new SessionDetailViewModel_Factory(savedStateHandleProvider, sessionRepositoryProvider);
  }

  /**
   * A direct constructor call that keeps nothing, so two calls never return the same instance.
   */
  public static SessionDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      SessionRepository sessionRepository) {
    return new SessionDetailViewModel(savedStateHandle, sessionRepository);
  }
}
