/*
 * Renders the settings page from SettingsViewModel's state: an editable server URL with save and
 * connection test, theme and notification toggles, and the app version with update controls. The
 * screen keeps no settings of its own. Each control calls the view model, and what the screen
 * shows (unsaved marker, connection result, update stage) comes back through uiState.
 */
package com.eldenix.app.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.eldenix.app.data.update.UpdateState
import com.eldenix.app.ui.theme.statusGreen
import com.eldenix.app.ui.theme.statusRed
import com.eldenix.app.ui.theme.statusYellow

@Composable
fun SettingsScreen(viewModel: SettingsViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Settings", style = MaterialTheme.typography.headlineSmall)

        Text("Server", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = state.editedServerUrl,
            onValueChange = { viewModel.updateServerUrl(it) },
            label = { Text("Server URL") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // hasUnsavedChanges compares the edited text with the stored URL, so typing the stored
        // value back in hides this line and disables Save.
        if (state.hasUnsavedChanges) {
            Text("Unsaved changes", color = statusYellow)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Button(onClick = { viewModel.saveServerUrl() }, enabled = state.hasUnsavedChanges) { Text("Save") }
            // The button is disabled while a test runs, so this button can start only one request
            // at a time. Editing the URL resets connectionStatus to Unknown, which hides the
            // result text.
            OutlinedButton(onClick = { viewModel.testConnection() }, enabled = !state.isTesting) { Text("Test Connection") }
            when (state.connectionStatus) {
                ConnectionStatus.Testing -> Text("Testing...")
                ConnectionStatus.Connected -> Text("Connected", color = statusGreen)
                ConnectionStatus.Failed -> Text("Failed", color = statusRed)
                ConnectionStatus.Unknown -> {}
            }
        }
        HorizontalDivider()

        Text("Theme", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The stored theme is compared as a plain string, so any value other than "dark" or
            // "light" leaves both chips unselected.
            FilterChip(selected = state.theme == "dark", onClick = { viewModel.setTheme("dark") }, label = { Text("Dark") })
            FilterChip(selected = state.theme == "light", onClick = { viewModel.setTheme("light") }, label = { Text("Light") })
        }
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Notifications", modifier = Modifier.weight(1f))
            // The switch shows the stored value, so it moves only after the repository emits the
            // new setting.
            Switch(checked = state.notificationsEnabled, onCheckedChange = { viewModel.setNotificationsEnabled(it) })
        }
        HorizontalDivider()

        Text("About", style = MaterialTheme.typography.titleMedium)
        Text("Version ${state.currentVersion}")
        // There is one branch per update stage, and Idle shows nothing below the version line.
        when (val update = state.updateState) {
            UpdateState.Idle -> {}
            UpdateState.Checking -> Text("Checking for updates...")
            UpdateState.UpToDate -> Text("You're up to date", color = statusGreen)
            is UpdateState.Available -> {
                Text("Version ${update.info.versionName} available", color = statusYellow)
                update.info.releaseNotes?.let { Text(it) }
                // Download uses the info the view model saved from the last Available state, not
                // this branch's value.
                Button(onClick = { viewModel.downloadUpdate() }) { Text("Download") }
            }
            is UpdateState.Downloading -> {
                // progress is treated as a fraction: 0.427 gives 42.7, which toInt truncates to
                // 42%.
                Text("Downloading ${(update.progress * 100).toInt()}%")
                LinearProgressIndicator(progress = { update.progress }, modifier = Modifier.fillMaxWidth())
            }
            is UpdateState.ReadyToInstall -> {
                Text("Update downloaded", color = statusGreen)
                Button(onClick = { viewModel.installUpdate() }) { Text("Install") }
            }
            is UpdateState.Error -> Text(update.message, color = statusRed)
        }
        // The button is disabled during a check or a download, so neither restarts midway. In
        // every other stage, including ReadyToInstall and Error, a new check can start.
        OutlinedButton(
            onClick = { viewModel.checkForUpdate() },
            enabled = state.updateState != UpdateState.Checking && state.updateState !is UpdateState.Downloading
        ) { Text("Check for Updates") }
    }
}
