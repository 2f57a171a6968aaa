/*
 * Shows the Bluetooth-disabled card in a lazy list item and wires its refresh button to the view
 * model's Bluetooth state refresh.
 */
package com.eldenix.app.ui.screens.device

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Bluetooth disabled card
internal class BluetoothDisabledItem(
    private val viewModel: DeviceViewModel,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Keyed on viewModel, so recompositions reuse one lambda.
        val onRefresh: () -> Unit = remember(viewModel) { { viewModel.refreshBluetoothState() } }
        BluetoothDisabledCard(onRefresh = onRefresh)
    }
}
