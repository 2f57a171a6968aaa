package com.eldenix.app.domain.repository

import kotlinx.coroutines.flow.Flow

/**
 * Each setting is read as a Flow and written through a suspending setter.
 */
interface SettingsRepository {

    fun getServerUrl(): Flow<String>

    suspend fun setServerUrl(url: String)

    fun getTheme(): Flow<String>

    suspend fun setTheme(theme: String)

    fun getNotificationsEnabled(): Flow<Boolean>

    suspend fun setNotificationsEnabled(enabled: Boolean)
}
