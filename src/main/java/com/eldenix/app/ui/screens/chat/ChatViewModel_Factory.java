/*
 * Builds ChatViewModel instances for dependency injection. The constructor stores a
 * SavedStateHandle provider and a SessionRepository provider, and each get() call takes a value
 * from each one and passes them to the static newInstance. create builds the factory from
 * providers, while newInstance constructs the view model directly from ready dependencies.
 */
package com.eldenix.app.ui.screens.chat;

import androidx.lifecycle.SavedStateHandle;

import com.eldenix.app.domain.repository.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  public ChatViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public ChatViewModel get() {
    // The handle is fetched first and the repository second, the order the ChatViewModel
    // constructor takes them. Every call builds a new ChatViewModel through newInstance.
    return newInstance(savedStateHandleProvider.get(), sessionRepositoryProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new ChatViewModel_Factory(savedStateHandleProvider, sessionRepositoryProvider);
  }

  /**
   * No caching here, so each call yields a separate ChatViewModel even for identical arguments.
   */
  public static ChatViewModel newInstance(SavedStateHandle savedStateHandle,
      SessionRepository sessionRepository) {
    return new ChatViewModel(savedStateHandle, sessionRepository);
  }
}
