package com.eldenix.app.ui.screens.device

// ─────────────────────────────────────────────────────
// Enums
// ─────────────────────────────────────────────────────

enum class DeviceType { BLE, WIFI }
