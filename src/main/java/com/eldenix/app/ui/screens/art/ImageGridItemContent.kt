/*
 * Draws one square, rounded cell of the art grid for a given index. The base64 string at that
 * index is decoded once per distinct string and handed to Coil as the image data. While decoding
 * yields null, a placeholder text shows instead. The cell whose index is the last position of
 * images also gets a NEW badge in its top-right corner.
 */
package com.eldenix.app.ui.screens.art

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.eldenix.app.ui.theme.accentPurple
import com.eldenix.app.ui.theme.surfaceDark
import com.eldenix.app.ui.theme.textPrimary
import com.eldenix.app.ui.theme.textSecondary

class ImageGridItemContent(
    private val items: List<String>,
    private val images: List<String>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val imageBase64 = items[index]
        // Because remember is keyed on the string, recomposition reuses the decoded bitmap, and a
        // new string at the same index forces a fresh decode.
        val bitmap = remember(imageBase64) { base64ToBitmap(imageBase64) }
        // Latest is judged by the size of images, not items; with 5 images only index 4 is marked,
        // and with no images -1 matches no index.
        val isLatest = index == images.size - 1

        Box(
            modifier = Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(12.dp))
                .background(surfaceDark),
            contentAlignment = Alignment.Center
        ) {
            if (bitmap != null) {
                // Crop scaling fills the square cell, cutting off the edges of non-square images.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(bitmap)
                        .crossfade(true)
                        .build(),
                    contentDescription = "Generated art ${index + 1}",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Text("Loading...", color = textSecondary)
            }

            // NEW badge for latest image
            if (isLatest) {
                // The outer padding offsets the badge from the cell corner; the padding after
                // background is inside it, so the purple fill surrounds the text.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                        .background(accentPurple, RoundedCornerShape(4.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(
                        text = "NEW",
                        color = textPrimary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}
