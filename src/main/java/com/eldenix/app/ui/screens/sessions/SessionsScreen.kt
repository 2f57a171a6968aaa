/*
 * Shows the sessions list. The screen collects the view model's state, passes the State object
 * down to the filter panel, and picks one of four views: a loading spinner, a full-screen error
 * with retry, an empty message, or a lazy list of cards. Search, filter, refresh, retry, delete
 * and dismiss actions go to SessionsViewModel, which recomputes the visible list, and the screen
 * only reads its state back. Deletion takes two steps: a row's delete icon stores the session in
 * remembered local state, and the confirmation dialog makes the view-model call.
 */
package com.eldenix.app.ui.screens.sessions

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.eldenix.app.ui.components.ErrorRow
import com.eldenix.app.domain.model.Session
import com.eldenix.app.ui.theme.primary
import com.eldenix.app.ui.theme.statusGreen
import com.eldenix.app.ui.theme.statusRed
import com.eldenix.app.ui.theme.surfaceDark
import com.eldenix.app.ui.theme.textPrimary
import com.eldenix.app.ui.theme.textSecondary
import com.eldenix.app.ui.theme.textTertiary

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SessionsScreen(
    onSessionClick: (String) -> Unit,
    viewModel: SessionsViewModel = hiltViewModel()
) {
    // The State object is kept so SessionsFilterPanel can read it. `state` is this composition's
    // snapshot, used by the rest of the screen.
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    // Holds the session awaiting delete confirmation, and null means no dialog. It lives in
    // remembered UI state, not in the view model, so it is lost if this composable leaves
    // composition.
    var pendingDelete by remember { mutableStateOf<Session?>(null) }

    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("Sessions") },
            actions = {
                IconButton(onClick = { viewModel.toggleFilters() }) {
                    Icon(Icons.Default.FilterList, contentDescription = "Filters")
                }
                IconButton(onClick = { viewModel.refresh() }) {
                    Icon(Icons.Default.Refresh, contentDescription = "Refresh")
                }
            }
        )
        // A refresh sets isRefreshing but not isLoading, so the current list stays on screen under
        // this thin bar instead of being replaced by the spinner.
        if (state.isRefreshing) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        // Each keystroke goes to setSearchQuery, which re-filters at once. The field displays
        // state.searchQuery, so the typed text comes back from the view model.
        OutlinedTextField(
            value = state.searchQuery,
            onValueChange = { viewModel.setSearchQuery(it) },
            placeholder = { Text("Search sessions") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
        )
        // The FilterList action flips showFilters. hasActiveFilters is derived from the same
        // state, which keeps the panel's Clear button in step with the chips.
        AnimatedVisibility(visible = state.showFilters) {
            SessionsFilterPanel(
                hasActiveFilters = state.hasActiveFilters,
                viewModel = viewModel,
                uiState = uiState
            )
        }

        when {
            // Branch order matters here. Loading wins over any error, and the full-screen error
            // shows only when there are no sessions to show. When sessions exist, the error
            // becomes a dismissible row above the list.
            state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = primary)
                    Text("Loading...", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            state.error != null && state.allSessions.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(state.error, color = statusRed)
                    // Retry calls loadSessions, which sets isLoading, so the spinner replaces this
                    // error view until a result arrives.
                    Button(onClick = { viewModel.loadSessions() }) { Text("Retry") }
                }
            }
            else -> {
                state.error?.let { ErrorRow(it, onDismiss = { viewModel.clearError() }) }
                // `sessions` is the filtered list, so this message also appears when allSessions
                // has items but the search and filters exclude all of them.
                if (state.sessions.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("No sessions found", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Keying rows by id keeps each row's identity across re-sorts and
                        // deletions.
                        items(state.sessions, key = { it.id }) { session ->
                            SessionRow(
                                session = session,
                                onClick = { onSessionClick(session.id) },
                                onDelete = { pendingDelete = session }
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog sits outside the Column, so it overlays the whole screen. Confirming asks the
    // view model to delete and closes the dialog at once. The row disappears only when the
    // repository reports success, and a failure surfaces through state.error.
    pendingDelete?.let { session ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text("Delete session?") },
            text = { Text("\"${session.name ?: session.id}\" will be deleted from the server.") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteSession(session.id)
                    pendingDelete = null
                }) { Text("Delete", color = statusRed) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) { Text("Cancel") }
            }
        )
    }
}

@Composable
private fun SessionRow(session: Session, onClick: () -> Unit, onDelete: () -> Unit) {
    // A session without a name falls back to its id, the same fallback the delete dialog and the
    // search use.
    val title = session.name ?: session.id
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = surfaceDark)
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = textPrimary, style = MaterialTheme.typography.titleMedium)
                // startTime is shown as the raw string, and the line is left out when it is null.
                session.startTime?.let { Text(it, color = textTertiary, style = MaterialTheme.typography.bodySmall) }
                Text(
                    "${session.wordCount} words · ${session.readingCount} anomalies",
                    color = textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
                Text(
                    if (session.isAnalyzed) "Analyzed" else "Not analyzed",
                    color = if (session.isAnalyzed) statusGreen else textTertiary,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = "Delete $title", tint = statusRed)
            }
        }
    }
}

/**
 * Shared with SessionsFilterPanel so every chip row looks alike: a selected chip gets the primary
 * colour at 30 percent opacity behind a textPrimary label.
 */
@Composable
internal fun filterChipColors() = FilterChipDefaults.filterChipColors(
    selectedContainerColor = primary.copy(alpha = 0.3f),
    selectedLabelColor = textPrimary,
    labelColor = textSecondary
)
