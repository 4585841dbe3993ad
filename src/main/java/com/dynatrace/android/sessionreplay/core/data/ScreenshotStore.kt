package com.dynatrace.android.sessionreplay.core.data

import android.content.Context
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest

/**
 * Screenshots as PNG files in a folder of their own under the app's files dir, each named by the
 * md5 of its bytes, so a screen seen twice is stored once.
 */
internal class ScreenshotStore(context: Context) {
    /**
     * mkdirs returns false when the folder already exists; that result is ignored.
     */
    private val directory: File = File(context.filesDir, DIRECTORY).apply { mkdirs() }

    /**
     * Writes the bitmap as PNG and returns its md5.
     */
    fun save(bitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream().use { stream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, stream)
            stream.toByteArray()
        }
        // Lowercase hex, two digits per byte, 32 characters in all; the byte 0x0a gives "0a".
        val md5 = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
        // The same bytes always give the same name, so saving again overwrites an identical file.
        file(md5).writeBytes(bytes)
        return md5
    }

    fun file(md5: String): File = File(directory, "$md5$EXTENSION")

    fun delete(md5: String) {
        file(md5).delete()
    }

    fun deleteAll() {
        // Only .png files are deleted; listFiles returns null when the folder is missing or
        // unreadable, and then nothing is deleted.
        directory.listFiles { file -> file.name.endsWith(EXTENSION) }?.forEach { it.delete() }
    }

    private companion object {
        /**
         * PNG is lossless, so the quality value is ignored for it.
         */
        const val PNG_QUALITY = 100
        const val EXTENSION = ".png"
        const val DIRECTORY = "session_replay_screenshots"
    }
}
