package com.eldenix.app.di;

import com.eldenix.app.data.repository.SessionRepositoryImpl;
import com.eldenix.app.data.repository.SettingsRepositoryImpl;
import com.eldenix.app.domain.repository.SessionRepository;
import com.eldenix.app.domain.repository.SettingsRepository;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import javax.inject.Singleton;

@Module
@InstallIn(SingletonComponent.class)
public abstract class RepositoryModule {
  @Binds
  @Singleton
  public abstract SessionRepository bindSessionRepository(SessionRepositoryImpl impl);

  @Binds
  @Singleton
  public abstract SettingsRepository bindSettingsRepository(SettingsRepositoryImpl impl);
}
