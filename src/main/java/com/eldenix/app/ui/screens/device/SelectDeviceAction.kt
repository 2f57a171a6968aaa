/*
 * A zero-argument action object that selects one discovered device in the view model when invoked.
 */
package com.eldenix.app.ui.screens.device

internal class SelectDeviceAction(
    private val viewModel: DeviceViewModel,
    private val device: DiscoveredDevice,
) : () -> Unit {
    override fun invoke() { viewModel.selectDevice(device) }
}
