/*
 * Shows the back camera's preview. The Preview use case pushes every SurfaceRequest it gets into
 * surfaceRequest, where the UI picks it up. bindToCamera binds that use case to a lifecycle, so a
 * request only appears while that call is running. The binding holds until the calling coroutine
 * is cancelled.
 */
package com.elnofen.qrtile.vm

import android.content.Context

import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.lifecycle.awaitInstance
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class CameraPreviewViewModel : ViewModel() {

    /**
     * Null until CameraX first asks for a surface, and each new request replaces the previous one.
     */
    private val _surfaceRequest: MutableStateFlow<SurfaceRequest?> = MutableStateFlow(null)
    val surfaceRequest: StateFlow<SurfaceRequest?> = _surfaceRequest

    private val cameraPreviewUseCase: Preview = Preview.Builder().build().apply {
        setSurfaceProvider { newSurfaceRequest ->
            _surfaceRequest.update { newSurfaceRequest }
        }
    }

    suspend fun bindToCamera(appContext: Context, lifecycleOwner: LifecycleOwner) {
        val processCameraProvider = ProcessCameraProvider.awaitInstance(appContext)
        processCameraProvider.bindToLifecycle(
            lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, cameraPreviewUseCase
        )

        // Cancellation signals we're done with the camera
        try {
            awaitCancellation()
        } finally {
            // This runs on cancellation, so leaving the calling scope unbinds every use case bound
            // to this provider, not only the preview.
            processCameraProvider.unbindAll()
        }
    }
}
