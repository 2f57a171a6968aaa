/*
 * Serves app settings by handing every read and write to the injected SettingsDataStore, one
 * shared instance for the app.
 */
package com.eldenix.app.data.repository

import com.eldenix.app.data.local.SettingsDataStore
import com.eldenix.app.domain.repository.SettingsRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class SettingsRepositoryImpl @Inject constructor(
    private val settingsDataStore: SettingsDataStore
) : SettingsRepository {

    /**
     * Each property holds the data store's own Flow, fetched once when this repository is created.
     */
    override val serverUrl: Flow<String> = settingsDataStore.serverUrl
    override val theme: Flow<String> = settingsDataStore.theme
    override val notificationsEnabled: Flow<Boolean> = settingsDataStore.notificationsEnabled

    override suspend fun setServerUrl(url: String) = settingsDataStore.setServerUrl(url)
    override suspend fun setTheme(theme: String) = settingsDataStore.setTheme(theme)
    override suspend fun setNotificationsEnabled(enabled: Boolean) = settingsDataStore.setNotificationsEnabled(enabled)
}
