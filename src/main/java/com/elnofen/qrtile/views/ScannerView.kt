/*
 * Shows a CameraX preview in Compose with a loading overlay, and builds the camera controller that
 * drives it. ScannerView binds the given controller to the current lifecycle owner only while
 * active, and watches the preview stream state to know when frames arrive. Until the stream is
 * streaming, a card covers the preview, showing a looping Lottie animation for at most 1500 ms.
 * rememberCameraController creates the LifecycleCameraController with only image analysis enabled,
 * feeding frames to a QRAnalyser that reports results through onScan; callers pass it to
 * ScannerView.
 */
package com.elnofen.qrtile.views

import android.util.Log
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieDynamicProperties
import com.airbnb.lottie.compose.rememberLottieDynamicProperty
import com.elnofen.qrtile.QRAnalyser
import com.elnofen.qrtile.R
import kotlinx.coroutines.delay

@Composable
fun ScannerView(modifier: Modifier, active: Boolean, controller: LifecycleCameraController){
    val owner = LocalLifecycleOwner.current
    // Keyed on owner, controller and active, so flipping active reruns the effect and binds or
    // unbinds the camera.
    LaunchedEffect(owner, controller, active) {
        if (active) {
            controller.bindToLifecycle(owner)
        } else {
            controller.unbind()
        }
    }

    // Set by the preview stream state observer.
    var cameraReady by remember { mutableStateOf(false) }


    // Grace-period timer: when active and the camera is not ready after 1500ms,
    // the timeout flag is set.
    var cameraReadyTimeoutReached by remember { mutableStateOf(false) }
    // A key change cancels a pending delay. For example, if active becomes true at 0 ms and
    // streaming starts at 800 ms, the delay is cancelled and the flag stays false; with no
    // streaming by 1500 ms, the flag becomes true.
    LaunchedEffect(active, cameraReady) {
        if (!active || cameraReady) {
            cameraReadyTimeoutReached = false
        } else {
            delay(1500)
            // Timeout reached; the loading overlay is hidden.
            cameraReadyTimeoutReached = true
        }
    }

    // Keyed on the same three values, so the derived state is rebuilt whenever any of them
    // changes.
    val cameraOpening by remember(cameraReady, active, cameraReadyTimeoutReached) {
        derivedStateOf {
            active && !cameraReady && !cameraReadyTimeoutReached
        }
    }

    Box(contentAlignment = Alignment.TopStart) {
        // The factory runs once to create the PreviewView wired to the controller. The update
        // block runs again on recomposition and removes earlier observers for this owner before
        // observing again, so observers do not pile up. Any state other than STREAMING sets
        // cameraReady back to false, which brings the overlay back.
        AndroidView(
            factory = { context ->
                Log.d("AndroidView", "Factory")
                val previewView = PreviewView(context)
                previewView.controller = controller
                previewView.scaleType = PreviewView.ScaleType.FILL_CENTER
                previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                previewView
            },
            modifier = modifier,
            update = { previewView ->
                Log.d("AndroidView", "Update")
                previewView.previewStreamState.removeObservers(owner)
                previewView.previewStreamState.observe(owner) { state ->
                    cameraReady = (state == PreviewView.StreamState.STREAMING)
                }
            }
        )
        // Visibility ignores active. When inactive, the timeout flag is reset and the camera is
        // not streaming, so the card stays shown but stays empty because cameraOpening is false.
        // The high zIndex draws it over the preview, and it reuses the preview's modifier to cover
        // the same area.
        AnimatedVisibility(visible = !cameraReady && !cameraReadyTimeoutReached, modifier = Modifier.zIndex(100f), enter = fadeIn(), exit = fadeOut()) {
            Card(modifier, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                CameraOpeningContent(cameraOpening)
            }
        }
    }
}

@Composable
fun CameraOpeningContent(cameraOpening: Boolean) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The animation is drawn only while the camera is opening, not after the grace period or
        // when inactive.
        if (cameraOpening) LoadingAnimation()
    }
}

@Composable
fun LoadingAnimation() {

    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.loading))
    val color1 = MaterialTheme.colorScheme.primary
    val color2 = MaterialTheme.colorScheme.inversePrimary

    // Recolours the layers Rectangle_1 and Rectangle_3 with inversePrimary and Rectangle_2 and
    // Rectangle_4 with primary. The "**" path also matches every child of each layer.
    val dynamicProperties =
        rememberLottieDynamicProperties(
            rememberLottieDynamicProperty(
                property = LottieProperty.COLOR,
                value = color2.toArgb(),
                "Rectangle_1",
                "**"
            ),
            rememberLottieDynamicProperty(
                property = LottieProperty.COLOR,
                value = color2.toArgb(),
                "Rectangle_3",
                "**"
            ),
            rememberLottieDynamicProperty(
                property = LottieProperty.COLOR,
                value = color1.toArgb(),
                "Rectangle_2",
                "**"
            ),
            rememberLottieDynamicProperty(
                property = LottieProperty.COLOR,
                value = color1.toArgb(),
                "Rectangle_4",
                "**"
            )
        )

    // With Int.MAX_VALUE iterations, the animation loops for as long as it is shown.
    LottieAnimation(
        composition = composition,
        modifier = Modifier
            .size(48.dp),
        iterations = Int.MAX_VALUE,
        dynamicProperties = dynamicProperties
    )
}

@Composable
fun rememberCameraController(onScan: (String)->Unit, pinchToZoom: Boolean = false): LifecycleCameraController {
    val context = LocalContext.current
    // Keyed only on pinchToZoom, so a new onScan lambda does not rebuild the controller and the
    // analyser keeps the first one. The main executor runs analysis callbacks on the UI thread.
    val cameraController = remember(pinchToZoom) {
        LifecycleCameraController(context).apply {
            setEnabledUseCases(CameraController.IMAGE_ANALYSIS)
            isPinchToZoomEnabled = pinchToZoom
            setImageAnalysisAnalyzer(
                ContextCompat.getMainExecutor(context),
                QRAnalyser(onScan)
            )
        }
    }

    return cameraController
}
