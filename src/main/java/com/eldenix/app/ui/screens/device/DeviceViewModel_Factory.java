/*
 * Builds DeviceViewModel instances for dependency injection from a Context provider and a
 * BleManager provider. Both providers are stored at construction, and each get() takes one value
 * from each and passes them to the static newInstance. create builds the factory from providers,
 * and newInstance constructs the view model from ready dependencies.
 */
package com.eldenix.app.ui.screens.device;

import android.content.Context;

import com.eldenix.app.data.ble.BleManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceViewModel_Factory implements Factory<DeviceViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<BleManager> bleManagerProvider;

  public DeviceViewModel_Factory(Provider<Context> contextProvider,
      Provider<BleManager> bleManagerProvider) {
    this.contextProvider = contextProvider;
    this.bleManagerProvider = bleManagerProvider;
  }

  @Override
  public DeviceViewModel get() {
    // The context is fetched before the BLE manager, following the DeviceViewModel constructor's
    // order. Each call builds a fresh view model.
    return newInstance(contextProvider.get(), bleManagerProvider.get());
  }

  public static DeviceViewModel_Factory create(Provider<Context> contextProvider,
      Provider<BleManager> bleManagerProvider) {
    return new DeviceViewModel_Factory(contextProvider, bleManagerProvider);
  }

  /**
   * Constructs directly and keeps no reference, so repeated calls give distinct objects.
   */
  public static DeviceViewModel newInstance(Context context, BleManager bleManager) {
    return new DeviceViewModel(context, bleManager);
  }
}
