package com.eldenix.app

import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.eldenix.app.navigation.ArtRouteContent
import com.eldenix.app.navigation.ChatRouteContent
import com.eldenix.app.navigation.DetailRoutes
import com.eldenix.app.navigation.GridRouteContent
import com.eldenix.app.navigation.Screen
import com.eldenix.app.navigation.SessionDetailRouteContent
import com.eldenix.app.navigation.SessionsRouteContent
import com.eldenix.app.ui.screens.device.DeviceScreen
import com.eldenix.app.ui.screens.settings.SettingsScreen
import com.eldenix.app.ui.screens.settings.SettingsViewModel
import com.eldenix.app.ui.theme.SpecterTheme

private val tabs = listOf(Screen.Device, Screen.Sessions, Screen.Settings)

/**
 * The app's root: the bottom bar of the three tabs above a navigation host that also holds the
 * session routes, drawn in the theme chosen in Settings.
 */
@Composable
fun SpecterApp(settingsViewModel: SettingsViewModel = hiltViewModel()) {
    val settings by settingsViewModel.uiState.collectAsState()
    SpecterTheme(theme = settings.theme) {
        val navController = rememberNavController()
        val backStackEntry by navController.currentBackStackEntryAsState()
        val currentRoute = backStackEntry?.destination?.route

        Scaffold(
            bottomBar = {
                NavigationBar {
                    tabs.forEach { screen ->
                        val selected = currentRoute == screen.route
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                navController.navigate(screen.route) {
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = {
                                Icon(
                                    imageVector = if (selected) screen.selectedIcon else screen.unselectedIcon,
                                    contentDescription = null
                                )
                            },
                            label = { Text(screen.title) }
                        )
                    }
                }
            }
        ) { padding ->
            NavHost(
                navController = navController,
                startDestination = Screen.Device.route,
                modifier = Modifier.padding(padding).consumeWindowInsets(padding)
            ) {
                composable(Screen.Device.route) { DeviceScreen() }
                composable(Screen.Sessions.route) { SessionsRouteContent(navController).Content(this, it) }
                composable(Screen.Settings.route) { SettingsScreen(viewModel = settingsViewModel) }
                composable(DetailRoutes.SESSION_DETAIL) { SessionDetailRouteContent(navController).Content(this, it) }
                composable(DetailRoutes.GRID) { GridRouteContent(navController).Content(this, it) }
                composable(DetailRoutes.CHAT) { ChatRouteContent(navController).Content(this, it) }
                composable(DetailRoutes.ART) { ArtRouteContent(navController).Content(this, it) }
            }
        }
    }
}
