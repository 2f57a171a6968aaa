/*
 * Shows the art screen for a back stack entry, passing it the entry's session id and a back action
 * that pops the navigation stack.
 */
package com.eldenix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.eldenix.app.ui.screens.art.ArtScreen

internal class ArtRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun Content(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing sessionId argument draws nothing for this entry.
        val sessionId = backStackEntry.arguments?.getString("sessionId") ?: return
        ArtScreen(
            sessionId = sessionId,
            onBack = { navController.popBackStack() },
        )
    }
}
