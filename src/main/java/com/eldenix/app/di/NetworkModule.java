package com.eldenix.app.di;

import com.eldenix.app.BuildConfig;
import com.eldenix.app.data.local.SettingsDataStore;
import com.eldenix.app.data.remote.SpecterApi;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.kotlinx.serialization.KotlinSerializationConverterFactory;

/**
 * Retrofit is built once against the default URL; each request is then sent to the server URL
 * saved in Settings at that moment, so a new URL applies without a restart.
 */
@Module
@InstallIn(SingletonComponent.class)
public final class NetworkModule {
  private NetworkModule() {
  }

  @Provides
  @Singleton
  public static OkHttpClient provideOkHttpClient(SettingsDataStore settingsDataStore) {
    return new OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(chain -> {
          Request request = chain.request();
          String serverUrl;
          try {
            serverUrl = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> FlowKt.first(settingsDataStore.getServerUrl(), continuation));
          } catch (InterruptedException e) {
            throw new InterruptedIOException("Interrupted while reading the server URL");
          }
          HttpUrl server = HttpUrl.parse(serverUrl.endsWith("/") ? serverUrl : serverUrl + "/");
          if (server == null) {
            return chain.proceed(request);
          }
          // Paths are relative to the base URL's root, so they go under the saved URL's path.
          String relative = request.url().encodedPath().substring(1);
          String query = request.url().encodedQuery();
          HttpUrl url = server.resolve(query == null ? relative : relative + "?" + query);
          return chain.proceed(request.newBuilder().url(url).build());
        })
        .build();
  }

  @Provides
  @Singleton
  public static Json provideJson() {
    return JsonKt.Json(Json.Default, builder -> {
      builder.setIgnoreUnknownKeys(true);
      return Unit.INSTANCE;
    });
  }

  @Provides
  @Singleton
  public static Retrofit provideRetrofit(OkHttpClient okHttpClient, Json json) {
    return new Retrofit.Builder()
        .baseUrl(BuildConfig.DEFAULT_SERVER_URL + "/")
        .client(okHttpClient)
        .addConverterFactory(KotlinSerializationConverterFactory.create(json, MediaType.get("application/json")))
        .build();
  }

  @Provides
  @Singleton
  public static SpecterApi provideSpecterApi(Retrofit retrofit) {
    return retrofit.create(SpecterApi.class);
  }
}
