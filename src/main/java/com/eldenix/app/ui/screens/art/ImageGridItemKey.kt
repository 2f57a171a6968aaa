/*
 * Turns a grid index into a caller key, also passing that index's string.
 */
package com.eldenix.app.ui.screens.art

internal class ImageGridItemKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
