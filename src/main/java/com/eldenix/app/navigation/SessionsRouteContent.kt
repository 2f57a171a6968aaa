/*
 * Shows the sessions list and reads no arguments from the back stack entry.
 */
package com.eldenix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.eldenix.app.ui.screens.sessions.SessionsScreen

internal class SessionsRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun Content(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        SessionsScreen(
            onSessionClick = { sessionId ->
                navController.navigate(DetailRoutes.sessionDetail(sessionId))
            },
        )
    }
}
