/*
 * Callback that writes its fixed index into shared selection state; each call replaces any earlier
 * selection.
 */
package com.eldenix.app.ui.screens.art

import androidx.compose.runtime.MutableState

internal class SelectImageAction(
    private val index: Int,
    private val selectedImageIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        selectedImageIndex.value = index
    }
}
