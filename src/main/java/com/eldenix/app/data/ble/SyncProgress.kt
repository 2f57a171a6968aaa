/*
 * Models a session file sync as sealed states: idle, starting, per-file chunk progress, file
 * completion, overall completion or an error message.
 */
package com.eldenix.app.data.ble

/**
 * Represents the progress of a session file sync from the Specter device.
 */
sealed class SyncProgress {
    object Idle : SyncProgress()
    data class Starting(val totalFiles: Int) : SyncProgress()
    /**
     * Tracks two levels of position at once: the file among all files, and the chunk within that
     * file.
     */
    data class ReceivingFile(
        val fileIndex: Int,
        val totalFiles: Int,
        val filename: String,
        val chunkIndex: Int,
        val totalChunks: Int
    ) : SyncProgress()
    data class FileComplete(
        val fileIndex: Int,
        val totalFiles: Int,
        val filename: String
    ) : SyncProgress()
    data class Complete(val totalFiles: Int) : SyncProgress()
    data class Error(val message: String) : SyncProgress()
}
