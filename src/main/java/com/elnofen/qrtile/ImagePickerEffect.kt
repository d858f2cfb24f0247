/*
 * Acts as a suspend effect block: each time it runs and the launching flag reads true, it starts
 * the dialog's registered picker limited to images, while a false flag does nothing.
 */
package com.elnofen.qrtile

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

// Opens the image picker once a launch has been requested.
internal class ImagePickerEffect(
    private val dialog: QrDialog,
    private val launchingPicker: State<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (launchingPicker.value) {
            dialog.pickMedia.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            )
        }
    }
}
