package com.eldenix.app.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.eldenix.app.ui.theme.statusRed

/**
 * An error message with a Dismiss button that clears it.
 */
@Composable
fun ErrorRow(error: String, onDismiss: () -> Unit, modifier: Modifier = Modifier.padding(horizontal = 16.dp)) {
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(error, color = statusRed, modifier = Modifier.weight(1f))
        TextButton(onClick = onDismiss) { Text("Dismiss") }
    }
}
