/*
 * Copies text to the system clipboard as plain text labelled "From QR Scanner", then shows the
 * same text in a short toast.
 */
package com.elnofen.qrtile.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.widget.Toast
import androidx.core.content.ContextCompat

fun Activity.copyToClipboard(text: String) {
    val clipboard = ContextCompat.getSystemService(this, ClipboardManager::class.java)
    // With no ClipboardManager nothing is copied, but the toast still shows.
    clipboard?.setPrimaryClip(ClipData.newPlainText("From QR Scanner", text))
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
