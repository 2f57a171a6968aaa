/*
 * Exposes server URL, theme and notification settings as observable Flows, each paired with a
 * suspend setter.
 */
package com.eldenix.app.domain.repository

import kotlinx.coroutines.flow.Flow

interface SettingsRepository {

    val serverUrl: Flow<String>

    suspend fun setServerUrl(url: String)

    val theme: Flow<String>

    suspend fun setTheme(theme: String)

    val notificationsEnabled: Flow<Boolean>

    suspend fun setNotificationsEnabled(enabled: Boolean)
}
