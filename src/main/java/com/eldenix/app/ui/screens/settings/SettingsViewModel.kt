/*
 * Mirrors three stored settings and the update manager's state into one SettingsUiState, each
 * through its own collector started in init. The server URL is edited locally in editedServerUrl
 * and written to the repository only on save. Theme and notification changes are written straight
 * away and appear once the repository emits them. The connection test and the update actions read
 * the current state at the moment they are called.
 */
package com.eldenix.app.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.eldenix.app.data.update.UpdateManager
import com.eldenix.app.data.update.UpdateState
import com.eldenix.app.domain.repository.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository,
    private val updateManager: UpdateManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            settingsRepository.serverUrl.collect { url ->
                // An edit in progress is kept; otherwise the field follows the stored URL.
                _uiState.update {
                    val edited = if (it.hasUnsavedChanges) it.editedServerUrl else url
                    it.copy(serverUrl = url, editedServerUrl = edited, hasUnsavedChanges = edited != url)
                }
            }
        }
        viewModelScope.launch {
            settingsRepository.theme.collect { theme -> _uiState.update { it.copy(theme = theme) } }
        }
        viewModelScope.launch {
            settingsRepository.notificationsEnabled.collect { enabled ->
                _uiState.update { it.copy(notificationsEnabled = enabled) }
            }
        }
        viewModelScope.launch {
            updateManager.state.collect { state ->
                _uiState.update {
                    // availableUpdate keeps the last Available info after the state moves on, and
                    // downloadUpdate relies on this.
                    it.copy(
                        updateState = state,
                        availableUpdate = if (state is UpdateState.Available) state.info else it.availableUpdate
                    )
                }
            }
        }
    }

    fun updateServerUrl(url: String) {
        _uiState.update {
            // The raw text is compared, so a trailing space or slash counts as a change until it
            // is saved.
            it.copy(editedServerUrl = url, hasUnsavedChanges = url != it.serverUrl, connectionStatus = ConnectionStatus.Unknown)
        }
    }

    fun saveServerUrl() {
        val url = _uiState.value.editedServerUrl.trim().trimEnd('/')
        viewModelScope.launch {
            _uiState.update { it.copy(hasUnsavedChanges = false, editedServerUrl = url) }
            settingsRepository.setServerUrl(url)
        }
    }

    /**
     * Asks the edited URL for its session list; any 2xx answer counts as connected.
     */
    fun testConnection() {
        // Tests the edited text, saved or not, with the same normalization as saveServerUrl.
        val url = _uiState.value.editedServerUrl.trim().trimEnd('/')
        viewModelScope.launch {
            _uiState.update { it.copy(isTesting = true, connectionStatus = ConnectionStatus.Testing) }
            // HttpURLConnection blocks, so the request runs on the IO dispatcher, and reading
            // responseCode sends it. The connect and read timeouts are 5 seconds each, and any
            // exception, such as a malformed URL or a timeout, counts as Failed.
            val reachable = withContext(Dispatchers.IO) {
                try {
                    val connection = URL("$url/api/spiritbox/sessions").openConnection() as HttpURLConnection
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    connection.responseCode in 200..299
                } catch (e: Exception) {
                    false
                }
            }
            _uiState.update {
                it.copy(
                    isTesting = false,
                    connectionStatus = if (reachable) ConnectionStatus.Connected else ConnectionStatus.Failed
                )
            }
        }
    }

    fun setTheme(theme: String) {
        viewModelScope.launch { settingsRepository.setTheme(theme) }
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        viewModelScope.launch { settingsRepository.setNotificationsEnabled(enabled) }
    }

    fun checkForUpdate() {
        viewModelScope.launch { updateManager.checkForUpdate() }
    }

    fun downloadUpdate() {
        // Does nothing if no update has been reported as available.
        val info = _uiState.value.availableUpdate ?: return
        viewModelScope.launch { updateManager.downloadUpdate(info) }
    }

    fun installUpdate() {
        val state = _uiState.value.updateState
        // Acts only in ReadyToInstall, reading the apk from that state. In any other stage the
        // call is ignored.
        if (state is UpdateState.ReadyToInstall) updateManager.installUpdate(state.apk)
    }
}
