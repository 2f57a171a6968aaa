/*
 * Draws three labelled rows of single-choice chips (analysis status, activity level, sort order)
 * and, when the caller asks for it, a clear button. Each chip's selected state comes from
 * comparing one field of the current uiState value with that chip's enum constant. Each click
 * hands the constant to the matching view model setter. The panel keeps no state of its own apart
 * from scroll positions, so the highlighted chip moves only after the view model publishes a new
 * uiState. The receiver type means it can only be called from inside an AnimatedVisibility content
 * block.
 */
package com.eldenix.app.ui.screens.sessions

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.eldenix.app.ui.theme.statusRed
import com.eldenix.app.ui.theme.surfaceDark
import com.eldenix.app.ui.theme.textSecondary

/**
 * Filter panel shown inside the animated visibility block of the sessions screen:
 * analysis status, activity level and sort order chips, plus a clear button when filters are active.
 */
@Composable
internal fun AnimatedVisibilityScope.SessionsFilterPanel(
    hasActiveFilters: Boolean,
    viewModel: SessionsViewModel,
    uiState: State<SessionsUiState>
) {
    // The 12.dp vertical spacing separates every label from its row and every row from the next
    // label, so the three sections are evenly spaced without extra spacers.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(surfaceDark)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            "Analysis Status",
            color = textSecondary,
            style = MaterialTheme.typography.labelMedium
        )
        // Each row remembers its own scroll state, so scrolling one row of chips does not move the
        // others, and chips that overflow a narrow screen scroll instead of wrapping.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Reading uiState.value inside composition subscribes this panel to that State. When a
            // setter updates it, recomposition recomputes every selected flag. Because each flag
            // is an equality test against a single stored value, at most one chip per row is
            // highlighted.
            FilterChip(
                selected = uiState.value.analysisFilter == AnalysisFilter.ALL,
                onClick = { viewModel.setAnalysisFilter(AnalysisFilter.ALL) },
                label = { Text("All") },
                colors = filterChipColors()
            )
            FilterChip(
                selected = uiState.value.analysisFilter == AnalysisFilter.ANALYZED,
                onClick = { viewModel.setAnalysisFilter(AnalysisFilter.ANALYZED) },
                label = { Text("Analyzed") },
                colors = filterChipColors()
            )
            FilterChip(
                selected = uiState.value.analysisFilter == AnalysisFilter.NOT_ANALYZED,
                onClick = { viewModel.setAnalysisFilter(AnalysisFilter.NOT_ANALYZED) },
                label = { Text("Not Analyzed") },
                colors = filterChipColors()
            )
        }

        Text(
            "Activity Level",
            color = textSecondary,
            style = MaterialTheme.typography.labelMedium
        )
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Same pattern as the analysis row: ALL is just another enum value passed to the
            // setter, not a special clearing call.
            FilterChip(
                selected = uiState.value.activityFilter == ActivityFilter.ALL,
                onClick = { viewModel.setActivityFilter(ActivityFilter.ALL) },
                label = { Text("All") },
                colors = filterChipColors()
            )
            FilterChip(
                selected = uiState.value.activityFilter == ActivityFilter.HIGH,
                onClick = { viewModel.setActivityFilter(ActivityFilter.HIGH) },
                label = { Text("High") },
                colors = filterChipColors()
            )
            FilterChip(
                selected = uiState.value.activityFilter == ActivityFilter.MEDIUM,
                onClick = { viewModel.setActivityFilter(ActivityFilter.MEDIUM) },
                label = { Text("Medium") },
                colors = filterChipColors()
            )
            FilterChip(
                selected = uiState.value.activityFilter == ActivityFilter.LOW,
                onClick = { viewModel.setActivityFilter(ActivityFilter.LOW) },
                label = { Text("Low") },
                colors = filterChipColors()
            )
        }

        Text(
            "Sort By",
            color = textSecondary,
            style = MaterialTheme.typography.labelMedium
        )
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // These chips only pass a SortOrder to setSortOrder. Any reordering of the session
            // list happens in the view model, not here.
            FilterChip(
                selected = uiState.value.sortOrder == SortOrder.NEWEST,
                onClick = { viewModel.setSortOrder(SortOrder.NEWEST) },
                label = { Text("Newest") },
                colors = filterChipColors()
            )
            FilterChip(
                selected = uiState.value.sortOrder == SortOrder.OLDEST,
                onClick = { viewModel.setSortOrder(SortOrder.OLDEST) },
                label = { Text("Oldest") },
                colors = filterChipColors()
            )
            FilterChip(
                selected = uiState.value.sortOrder == SortOrder.MOST_WORDS,
                onClick = { viewModel.setSortOrder(SortOrder.MOST_WORDS) },
                label = { Text("Most Words") },
                colors = filterChipColors()
            )
            FilterChip(
                selected = uiState.value.sortOrder == SortOrder.MOST_ANOMALIES,
                onClick = { viewModel.setSortOrder(SortOrder.MOST_ANOMALIES) },
                label = { Text("Most Anomalies") },
                colors = filterChipColors()
            )
        }

        // The flag comes from the caller and is not derived from uiState here, so the button
        // follows the flag even if it disagrees with the chip selections.
        if (hasActiveFilters) {
            // All resetting goes through clearFilters. Which of the three fields it resets is
            // decided by the view model, and the chips reflect the result on the next
            // recomposition.
            TextButton(
                onClick = { viewModel.clearFilters() },
                colors = ButtonDefaults.textButtonColors(contentColor = statusRed)
            ) {
                Text("Clear Filters")
            }
        }
    }
}
