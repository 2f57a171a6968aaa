package com.eldenix.app.ui.screens.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.GridOn
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.eldenix.app.ui.components.BackTopBar
import com.eldenix.app.ui.components.ErrorRow
import com.eldenix.app.domain.model.Session
import com.eldenix.app.ui.components.SensorStatsGrid
import com.eldenix.app.ui.components.WordChip
import com.eldenix.app.ui.components.WordListItem
import com.eldenix.app.ui.theme.primary
import com.eldenix.app.ui.theme.statusGreen
import com.eldenix.app.ui.theme.statusRed

@Composable
fun SessionDetailScreen(
    onBack: () -> Unit,
    onOpenGrid: () -> Unit,
    onOpenChat: () -> Unit,
    onOpenArt: () -> Unit,
    sessionId: String,
    viewModel: SessionDetailViewModel = hiltViewModel()
) {
    val state by viewModel.uiState.collectAsState()
    val session = state.session

    Column(modifier = Modifier.fillMaxSize()) {
        BackTopBar(title = session?.name ?: sessionId, onBack = onBack) {
            IconButton(onClick = onOpenGrid) { Icon(Icons.Default.GridOn, contentDescription = "Grid") }
            IconButton(onClick = onOpenChat) { Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = "Chat") }
            IconButton(onClick = onOpenArt) { Icon(Icons.Default.Palette, contentDescription = "Art") }
        }

        when {
            session == null && state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = primary)
            }
            session == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(state.error ?: "Failed to load session", color = statusRed)
                    Button(onClick = { viewModel.loadSession() }) { Text("Retry") }
                }
            }
            else -> {
                TabRow(selectedTabIndex = state.selectedTab.ordinal) {
                    DetailTab.entries.forEach { tab ->
                        Tab(
                            selected = state.selectedTab == tab,
                            onClick = { viewModel.selectTab(tab) },
                            text = { Text(tab.name.lowercase().replaceFirstChar { it.uppercase() }) }
                        )
                    }
                }
                state.error?.let { error ->
                    ErrorRow(error, onDismiss = { viewModel.clearError() })
                }
                when (state.selectedTab) {
                    DetailTab.WORDS -> WordsTab(session)
                    DetailTab.STATS -> StatsTab(session)
                    DetailTab.ANALYSIS -> AnalysisTab(session, state, viewModel)
                    DetailTab.CONTEXT -> ContextTab(state, viewModel)
                }
            }
        }
    }
}

@Composable
private fun WordsTab(session: Session) {
    val words = session.words.orEmpty()
    if (words.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("No words recorded", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(words.distinctBy { it.word.lowercase() }) { WordChip(word = it) }
            }
        }
        items(words) { WordListItem(word = it) }
    }
}

@Composable
private fun StatsTab(session: Session) {
    val stats = session.stats
    if (stats == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("No stats available", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        return
    }
    SensorStatsGrid(
        emfAvg = stats.emfAvg,
        emfMax = stats.emfMax,
        tempAvg = stats.tempAvg,
        tempMin = stats.tempMin,
        humidityAvg = stats.humidityAvg,
        pressureAvg = stats.pressureAvg,
        proximityMin = stats.proximityMin,
        anomalyCount = stats.anomalyCount,
        modifier = Modifier.padding(16.dp).verticalScroll(rememberScrollState())
    )
}

@Composable
private fun AnalysisTab(session: Session, state: SessionDetailUiState, viewModel: SessionDetailViewModel) {
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        state.analysisError?.let { ErrorRow(it, onDismiss = { viewModel.clearError() }) }
        when {
            state.isAnalyzing -> {
                Text(state.analysisStep ?: "Analyzing...")
                LinearProgressIndicator(
                    progress = { state.analysisProgress / 100f },
                    modifier = Modifier.fillMaxWidth()
                )
                Text("${state.analysisProgress}%", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            session.isAnalyzed -> {
                Text("Activity level: ${session.activityLevel ?: "unknown"}", color = statusGreen)
                Text("Quality score: ${session.qualityScore}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(session.analysis.orEmpty(), style = MaterialTheme.typography.bodyMedium)
            }
            else -> {
                Text("This session has not been analyzed yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                Button(onClick = { viewModel.triggerAnalysis() }) { Text("Run Analysis") }
            }
        }
    }
}

@Composable
private fun ContextTab(state: SessionDetailUiState, viewModel: SessionDetailViewModel) {
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        OutlinedTextField(
            value = state.contextLocation,
            onValueChange = { viewModel.updateContextLocation(it) },
            label = { Text("Location") },
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = state.contextIntent,
            onValueChange = { viewModel.updateContextIntent(it) },
            label = { Text("Intent") },
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = state.contextInvestigators,
            onValueChange = { viewModel.updateContextInvestigators(it) },
            label = { Text("Investigators") },
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = state.contextNotes,
            onValueChange = { viewModel.updateContextNotes(it) },
            label = { Text("Notes") },
            minLines = 3,
            modifier = Modifier.fillMaxWidth()
        )
        Button(onClick = { viewModel.saveContext() }, enabled = !state.isSavingContext) {
            Text(if (state.isSavingContext) "Saving..." else "Save Context")
        }
        if (state.contextSaved) {
            Text("Context saved", color = statusGreen)
        }
    }
}
