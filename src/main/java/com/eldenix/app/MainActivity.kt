/*
 * Sets up the activity's screen: after the Hilt base onCreate runs, it draws edge to edge and
 * shows SpecterApp as Compose content.
 */
package com.eldenix.app

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            SpecterApp()
        }
    }
}
