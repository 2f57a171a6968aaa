/*
 * Keeps app settings and one remembered device in a Preferences DataStore. Each setting is exposed
 * as a Flow that re-emits whenever the stored preferences change, and falls back to a default when
 * its key is unset. Writes go through suspend functions that run a single edit transaction each.
 */
package com.eldenix.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.eldenix.app.BuildConfig
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * DataStore for app settings
 */
@Singleton
class SettingsDataStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val dataStore = context.dataStore

    companion object {
        private val SERVER_URL = stringPreferencesKey("server_url")
        private val THEME = stringPreferencesKey("theme")
        private val NOTIFICATIONS_ENABLED = booleanPreferencesKey("notifications_enabled")
        private val SAVED_DEVICE_ADDRESS = stringPreferencesKey("saved_device_address")
        private val SAVED_DEVICE_NAME = stringPreferencesKey("saved_device_name")
        private val AUTO_CONNECT_ENABLED = booleanPreferencesKey("auto_connect_enabled")
    }

    /**
     * Falls back to the build-time default until setServerUrl stores a value.
     */
    val serverUrl: Flow<String> = dataStore.data.map { preferences ->
        preferences[SERVER_URL] ?: BuildConfig.DEFAULT_SERVER_URL
    }

    val theme: Flow<String> = dataStore.data.map { preferences ->
        preferences[THEME] ?: "dark"
    }

    val notificationsEnabled: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[NOTIFICATIONS_ENABLED] ?: true
    }

    /**
     * Has no default: it emits null until saveDevice runs, and null again after clearSavedDevice.
     */
    val savedDeviceAddress: Flow<String?> = dataStore.data.map { preferences ->
        preferences[SAVED_DEVICE_ADDRESS]
    }

    val savedDeviceName: Flow<String?> = dataStore.data.map { preferences ->
        preferences[SAVED_DEVICE_NAME]
    }

    /**
     * Defaults to true, so auto-connect counts as on before the user ever sets it.
     */
    val autoConnectEnabled: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[AUTO_CONNECT_ENABLED] ?: true
    }

    /**
     * Each setter overwrites one key, and edit suspends until the change is persisted.
     */
    suspend fun setServerUrl(url: String) {
        dataStore.edit { preferences ->
            preferences[SERVER_URL] = url
        }
    }

    suspend fun setTheme(theme: String) {
        dataStore.edit { preferences ->
            preferences[THEME] = theme
        }
    }

    suspend fun setNotificationsEnabled(enabled: Boolean) {
        dataStore.edit { preferences ->
            preferences[NOTIFICATIONS_ENABLED] = enabled
        }
    }

    /**
     * Address and name are written in the same edit, so any emitted snapshot holds both values
     * from this call or neither.
     */
    suspend fun saveDevice(address: String, name: String) {
        dataStore.edit { preferences ->
            preferences[SAVED_DEVICE_ADDRESS] = address
            preferences[SAVED_DEVICE_NAME] = name
        }
    }

    /**
     * Removing both keys in one edit makes the two device flows emit null together.
     */
    suspend fun clearSavedDevice() {
        dataStore.edit { preferences ->
            preferences.remove(SAVED_DEVICE_ADDRESS)
            preferences.remove(SAVED_DEVICE_NAME)
        }
    }

    suspend fun setAutoConnectEnabled(enabled: Boolean) {
        dataStore.edit { preferences ->
            preferences[AUTO_CONNECT_ENABLED] = enabled
        }
    }
}
