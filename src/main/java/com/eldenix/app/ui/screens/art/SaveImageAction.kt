/*
 * Binds one image string to a save callback, run through a suspend call.
 */
package com.eldenix.app.ui.screens.art

internal class SaveImageAction(
    private val onSaveImage: (String) -> Unit,
    private val imageBase64: String,
) {
    suspend fun save() {
        onSaveImage(imageBase64)
    }
}
