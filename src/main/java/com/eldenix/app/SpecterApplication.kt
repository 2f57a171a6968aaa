package com.eldenix.app

import dagger.hilt.android.HiltAndroidApp

/**
 * Custom Application class for Hilt dependency injection.
 *
 * The @HiltAndroidApp annotation triggers Hilt's annotation processor
 * to generate the base class containing the Application-level DI container.
 */
@HiltAndroidApp
class SpecterApplication : Hilt_SpecterApplication()
