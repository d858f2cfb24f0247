/*
 * Decodes the image at a picked content URI into a bitmap and passes it to the dialog's view
 * model. The class is itself a suspend function taking a CoroutineScope, so an instance can be
 * launched as a coroutine block; the scope argument is not read.
 */
package com.elnofen.qrtile

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PickedImageDecoder(
    val uri: Uri,
    val qrDialog: QrDialog
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Decoding reads the content stream and blocks, so it runs on the IO dispatcher;
        // onImageSelected is therefore also called from that dispatcher.
        withContext(Dispatchers.IO) {
            Log.d("PhotoPicker", "Selected URI: $uri")

            // API 28 and up use ImageDecoder; older releases fall back to the deprecated
            // MediaStore call, and both read through the dialog's ContentResolver.
            val source: Bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.decodeBitmap(ImageDecoder.createSource(qrDialog.contentResolver, uri))
            } else {
                @Suppress("DEPRECATION")
                MediaStore.Images.Media.getBitmap(qrDialog.contentResolver, uri)
            }.copy(Bitmap.Config.RGB_565, true)
            qrDialog.vm.onImageSelected(source)
        }
    }
}
