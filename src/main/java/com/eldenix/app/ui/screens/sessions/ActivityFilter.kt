/*
 * Lists the choices for an activity filter: ALL or one of three levels.
 */
package com.eldenix.app.ui.screens.sessions

enum class ActivityFilter { ALL, HIGH, MEDIUM, LOW }
