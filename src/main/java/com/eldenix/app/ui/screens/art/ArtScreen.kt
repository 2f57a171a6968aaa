package com.eldenix.app.ui.screens.art

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.eldenix.app.ui.components.BackTopBar
import com.eldenix.app.ui.components.ErrorRow
import com.eldenix.app.ui.theme.primary
import kotlinx.coroutines.launch

private val counts = listOf(1, 2, 4, 8)

@Composable
fun ArtScreen(
    sessionId: String,
    onBack: () -> Unit,
    viewModel: ArtViewModel = hiltViewModel()
) {
    val state by viewModel.uiState.collectAsState()
    val selectedImageIndex = remember { mutableStateOf<Int?>(null) }
    var count by remember { mutableIntStateOf(4) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    Column(modifier = Modifier.fillMaxSize()) {
        BackTopBar(title = "AI Art", onBack = onBack) {
            IconButton(onClick = { viewModel.refresh() }) { Icon(Icons.Default.Refresh, contentDescription = "Refresh") }
        }
        state.error?.let { ErrorRow(it, onDismiss = { viewModel.dismissError() }) }
        if (state.isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = primary) }
            return@Column
        }

        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (state.state == GenerationState.GENERATING) {
                Text("Generating ${state.imagesGenerated} of ${state.totalImages}")
                LinearProgressIndicator(
                    progress = { if (state.totalImages > 0) state.imagesGenerated.toFloat() / state.totalImages else 0f },
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedButton(onClick = { viewModel.stopGeneration() }) { Text("Stop") }
            } else {
                Text("Images to generate for session $sessionId", color = MaterialTheme.colorScheme.onSurfaceVariant)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    counts.forEach { n ->
                        FilterChip(selected = count == n, onClick = { count = n }, label = { Text("$n") })
                    }
                }
                Button(onClick = { viewModel.startGeneration(count) }) { Text("Generate") }
            }
        }

        val selected = selectedImageIndex.value
        val images = state.images
        if (selected != null && selected in images.indices) {
            val bitmap = remember(images[selected]) { base64ToBitmap(images[selected]) }
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                bitmap?.let {
                    Image(
                        bitmap = it.asImageBitmap(),
                        contentDescription = "Selected art ${selected + 1}",
                        modifier = Modifier.fillMaxWidth().aspectRatio(1f)
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = {
                        val action = SaveImageAction(
                            onSaveImage = { image ->
                                val saved = saveImageToPictures(context, image)
                                Toast.makeText(context, if (saved) "Saved to Pictures" else "Could not save image", Toast.LENGTH_SHORT).show()
                            },
                            imageBase64 = images[selected]
                        )
                        scope.launch { action.save() }
                    }) { Text("Save") }
                    OutlinedButton(onClick = { selectedImageIndex.value = null }) { Text("Close") }
                }
            }
        } else if (images.isEmpty() && state.state != GenerationState.GENERATING) {
            Text("No images yet", color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(16.dp))
        }

        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(
                count = images.size,
                key = ImageGridItemKey({ index, _ -> index }, images),
                span = ImageGridItemSpan({ _, _, _ -> GridItemSpan(1) }, images),
                contentType = ImageGridContentType(images)
            ) { index ->
                val select = SelectImageAction(index, selectedImageIndex)
                Box(modifier = Modifier.clickable {
                    select()
                    viewModel.setCurrentImageIndex(index)
                }) {
                    ImageGridItemContent(images, images)(this@items, index)
                }
            }
        }
    }
}
