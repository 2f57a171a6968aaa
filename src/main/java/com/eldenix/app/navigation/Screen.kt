/*
 * Defines the fixed set of top-level destinations, each holding its route string, display title, a
 * filled icon for the selected state and an outlined one otherwise. Because the class is sealed,
 * every Screen is one of the three objects below, so a when over Screen can be exhaustive.
 */
package com.eldenix.app.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.List
import androidx.compose.material.icons.outlined.Sensors
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.ui.graphics.vector.ImageVector

sealed class Screen(
    val route: String,
    val title: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
) {
    data object Device : Screen(
        route = "device",
        title = "Device",
        selectedIcon = Icons.Filled.Sensors,
        unselectedIcon = Icons.Outlined.Sensors
    )

    /**
     * The plain "sessions" route is separate from the "session/{sessionId}" detail patterns in
     * DetailRoutes.
     */
    data object Sessions : Screen(
        route = "sessions",
        title = "Sessions",
        selectedIcon = Icons.Filled.List,
        unselectedIcon = Icons.Outlined.List
    )

    data object Settings : Screen(
        route = "settings",
        title = "Settings",
        selectedIcon = Icons.Filled.Settings,
        unselectedIcon = Icons.Outlined.Settings
    )
}
