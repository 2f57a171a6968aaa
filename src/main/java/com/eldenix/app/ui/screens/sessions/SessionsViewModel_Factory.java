/*
 * Builds SessionsViewModel instances for Dagger. Each call to get asks the held provider for a
 * SessionRepository and passes it to newInstance, which calls the constructor directly. The static
 * create method and the public constructor both wrap a provider in the same way.
 */
package com.eldenix.app.ui.screens.sessions;

import com.eldenix.app.domain.repository.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionsViewModel_Factory implements Factory<SessionsViewModel> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  public SessionsViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public SessionsViewModel get() {
    // The repository is fetched when get is called, not when the factory is built, so each call
    // uses whatever the provider returns at that moment.
    return newInstance(sessionRepositoryProvider.get());
  }

  public static SessionsViewModel_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new SessionsViewModel_Factory(sessionRepositoryProvider);
  }

  public static SessionsViewModel newInstance(SessionRepository sessionRepository) {
    return new SessionsViewModel(sessionRepository);
  }
}
