package com.eldenix.app.ui.screens.art

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64

/**
 * Decodes the server's base64 image, with or without a data-URL prefix; null when it is not an
 * image.
 */
fun base64ToBitmap(base64: String): Bitmap? {
    val data = if (base64.startsWith("data:")) base64.substringAfter(",") else base64
    val bytes = try {
        Base64.decode(data, Base64.DEFAULT)
    } catch (e: IllegalArgumentException) {
        return null
    }
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}

/**
 * Stores the image as a PNG in the phone's Pictures; false when it can't be decoded or written.
 */
fun saveImageToPictures(context: Context, base64: String): Boolean {
    val bitmap = base64ToBitmap(base64) ?: return false
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, "specter_art_${System.currentTimeMillis()}.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/SPECTER")
    }
    val resolver = context.contentResolver
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
    return resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
}
