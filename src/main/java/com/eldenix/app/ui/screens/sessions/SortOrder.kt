/*
 * Names the four sort orders, from NEWEST through MOST_ANOMALIES, with NEWEST as the default.
 */
package com.eldenix.app.ui.screens.sessions

enum class SortOrder { NEWEST, OLDEST, MOST_WORDS, MOST_ANOMALIES }
