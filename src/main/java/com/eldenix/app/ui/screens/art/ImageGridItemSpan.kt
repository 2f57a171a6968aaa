/*
 * Adapts a span function that takes the item string into the grid's index-based span callback,
 * looking the string up in items by index.
 */
package com.eldenix.app.ui.screens.art

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ImageGridItemSpan(
    private val span: (LazyGridItemSpanScope, Int, String) -> GridItemSpan,
    private val items: List<String>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) = span(scope, index, items[index])
}
