/*
 * Shows the session detail screen for a back stack entry and turns its grid, chat and art actions
 * into navigations to routes built from the same session id.
 */
package com.eldenix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.eldenix.app.ui.screens.detail.SessionDetailScreen

internal class SessionDetailRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun Content(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Without a sessionId argument nothing is drawn, so no onward route can be built.
        val sessionId = backStackEntry.arguments?.getString("sessionId") ?: return
        SessionDetailScreen(
            onBack = { navController.popBackStack() },
            onOpenGrid = { navController.navigate(DetailRoutes.grid(sessionId)) },
            onOpenChat = { navController.navigate(DetailRoutes.chat(sessionId)) },
            onOpenArt = { navController.navigate(DetailRoutes.art(sessionId)) },
            sessionId = sessionId,
        )
    }
}
