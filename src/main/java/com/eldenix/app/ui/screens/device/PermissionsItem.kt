/*
 * Shows the permissions card in a lazy list item. Its request button launches the activity result
 * launcher with the given permission array, and the result map arrives in the launcher's
 * registered callback, not here.
 */
package com.eldenix.app.ui.screens.device

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Permissions required card
internal class PermissionsItem(
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val requiredPermissions: Array<String>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Re-created only when the launcher or the array instance changes.
        val onRequest: () -> Unit = remember(permissionLauncher, requiredPermissions) {
            { permissionLauncher.launch(requiredPermissions) }
        }
        PermissionsCard(onRequestPermissions = onRequest)
    }
}
