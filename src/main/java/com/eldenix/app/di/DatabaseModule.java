package com.eldenix.app.di;

import android.content.Context;

import androidx.room.Room;

import com.eldenix.app.data.local.SensorReadingDao;
import com.eldenix.app.data.local.SessionDao;
import com.eldenix.app.data.local.SpecterDatabase;
import com.eldenix.app.data.local.WordDao;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

import javax.inject.Singleton;

/**
 * One Room database for the app; the DAOs are taken from it.
 */
@Module
@InstallIn(SingletonComponent.class)
public final class DatabaseModule {
  private DatabaseModule() {
  }

  @Provides
  @Singleton
  public static SpecterDatabase provideDatabase(@ApplicationContext Context context) {
    return Room.databaseBuilder(context, SpecterDatabase.class, "specter.db").build();
  }

  @Provides
  @Singleton
  public static SessionDao provideSessionDao(SpecterDatabase database) {
    return database.sessionDao();
  }

  @Provides
  @Singleton
  public static WordDao provideWordDao(SpecterDatabase database) {
    return database.wordDao();
  }

  @Provides
  @Singleton
  public static SensorReadingDao provideSensorReadingDao(SpecterDatabase database) {
    return database.sensorReadingDao();
  }
}
