package com.eldenix.app.ui.screens.art

internal class ImageGridContentType(
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup makes an out-of-range index throw, as the key and span adapters do.
        items[index]
        // Items share no content type
        return null
    }
}
