/*
 * Renders a QR scanner screen: a camera preview with overlaid controls, an optional "not found"
 * dialog, and a scrolling list of scan results. QrView wires a camera controller to IState,
 * passing state::onMatch as the match callback. It reads several IState flows to decide what is
 * visible, and writes IState flags when buttons are tapped. The hasBenefits flag gates the flash,
 * history, image and pinch-zoom features. Without it, taps are routed to onLockedClick and pinch
 * gestures are caught to raise an upgrade message. ProButton is the icon button used for gated
 * actions, with a "Pro" badge when locked.
 */
package com.elnofen.qrtile.views

import android.net.Uri
import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlashOff
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elnofen.qrtile.data.Contact
import com.elnofen.qrtile.data.Data
import com.elnofen.qrtile.data.Email
import com.elnofen.qrtile.data.Phone
import com.elnofen.qrtile.proColor
import com.elnofen.qrtile.vm.IState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.math.abs

/**
 * Sample results wrapped in a MutableStateFlow as the default for QrView's flow parameter, so the
 * screen has a result list without a real source.
 */
private val previewResults = listOf(
    Data.Text("Sample text", ""),
    Email("me@example.com", rawText = ""),
    Phone("+372 000000000", ""),
    Contact(Uri.parse(""), "John Doe", "")
)

@Composable
fun QrView(
    flow: Flow<List<Data>> = MutableStateFlow(previewResults),
    onLockedClick: () -> Unit = {},
    state: IState,
    hasBenefits: Boolean = true,
) {

    // Starts off on each new composition of QrView; it is toggled only by the flash button.
    val flashOn = remember { mutableStateOf(false) }

    Log.d("PinchZoom", "Zoom enabled: $hasBenefits")

    val controller = rememberCameraController(
        state::onMatch,
        pinchToZoom = hasBenefits,
    )

    // Keyed on the torch flag, so it runs once with false on first composition and again after
    // every toggle.
    LaunchedEffect(flashOn.value) {
        controller.enableTorch(flashOn.value)
    }

    // Re-applies the zoom setting whenever hasBenefits changes, in addition to the value passed
    // when the controller was made.
    LaunchedEffect(hasBenefits) {
        controller.setPinchToZoomEnabled(hasBenefits)
    }

    // Set by the gesture catcher over the preview and cleared by tapping the overlay that it makes
    // visible.
    val zoomPreventedWithoutPro = remember { mutableStateOf(false) }

    // Treated as active (true) until the flow emits.
    val active = state.cameraActive.collectAsState(true)

    LaunchedEffect(active.value) {
        Log.d("CameraActive", "Active: ${active.value}")
    }

    val historyDisabled = state.historyToggled.collectAsState(false)
    val showNotFound = state.notFoundNotification.collectAsState(false)
    // Starts as null, and the results list below is shown only when this is exactly false, so both
    // null and true hide it.
    val showResultsOnly = state.notificationsEnabled.collectAsState(null)


    // The icon shows the action a tap will take, so a lit torch shows FlashOff.
    val flashButtonIcon = if (flashOn.value) Icons.Default.FlashOff else Icons.Default.FlashOn

    Column(
        modifier = Modifier
            .padding(bottom = 20.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Children stack in declaration order, so the later overlays, buttons and dialogs sit on
        // top of the preview.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            contentAlignment = Alignment.TopEnd
        ) {
            ScannerView(
                Modifier.aspectRatio(0.71f),
                active.value,
                controller
            )

            // Without Pro, pinch gestures are caught here to show the upgrade message instead of zooming.
            if (!hasBenefits) {
                // Declared after ScannerView with the same 0.71 aspect ratio, so it lies over the
                // preview and receives the pinch touches first.
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.71f)
                    .pointerInput(Unit) {
                        detectTransformGestures { centroid, pan, zoom, rotationChange ->
                            Log.d("ZOOM", "Zoom: $zoom")
                            // Ignores small scale changes: a zoom of 1.15 gives 0.15 and raises
                            // the message, while 0.95 gives 0.05 and does not.
                            if (abs(1 - zoom) > 0.1) zoomPreventedWithoutPro.value = true
                        }
                    })
            }

            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.Top) {

                Row(
                    modifier = Modifier.padding(10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {

                    // Without benefits, the tap calls onLockedClick and the torch flag never
                    // changes.
                    ProButton(icon = flashButtonIcon, hasBenefits, onLockedClick = onLockedClick) {
                        flashOn.value = !flashOn.value
                    }

                    // The history button appears when benefits are missing or when historyToggled
                    // is true; with benefits and the flag false it is not drawn.
                    if (!hasBenefits || historyDisabled.value) ProButton(Icons.Default.History,
                        hasBenefits,
                        onLockedClick = onLockedClick) {
                        state.showingHistory.value = true
                    }

                    IconButton(onClick = { state.showingSettings.value = true }) {
                        Icon(Icons.Default.Settings, null, tint = Color.White)
                    }

                }
            }

            // The image picker entry is drawn only with benefits; tapping it sets choosingImage on
            // the shared state.
            if (hasBenefits) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(10.dp), contentAlignment = Alignment.TopStart
                ) {
                    OutlinedCard(modifier = Modifier.clickable {
                        state.choosingImage.value = true
                    }) {
                        Icon(
                            Icons.Default.Image, tint = Color.White,
                            contentDescription = null,
                            modifier = Modifier.padding(10.dp)
                        )
                    }
                }
            }

            // Covers the whole box while visible; a tap anywhere on it clears the flag and plays
            // the fade-and-scale exit.
            androidx.compose.animation.AnimatedVisibility(
                zoomPreventedWithoutPro.value,
                modifier = Modifier
                    .clickable { zoomPreventedWithoutPro.value = false }
                    .fillMaxSize(),
                enter = fadeIn() + scaleIn(),
                exit = fadeOut() + scaleOut(),
                content = { PinchZoomProMessage(onLockedClick, zoomPreventedWithoutPro)(this) }
            )


            androidx.compose.animation.AnimatedVisibility(
                showNotFound.value,
                modifier = Modifier.align(Alignment.BottomCenter)
            ) {
                // Dismissing the dialog clears notFoundNotification, which hides this
                // AnimatedVisibility again.
                AlertDialog(
                    onDismissRequest = { state.notFoundNotification.value = false },
                    confirmButton = { NotFoundOkButton(state)() },
                    text = { Text("Not found") }
                )
            }
        }
        
        val results = flow.collectAsState(initial = emptyList())
        // From here to the end of the Column, state names this list state, which shadows the
        // IState parameter.
        val state = rememberLazyListState()
        
        // Runs on every new results list and scrolls back to index 0.
        LaunchedEffect(results.value) {
            state.animateScrollToItem(0)
        }
        
        AnimatedVisibility(visible = showResultsOnly.value == false) {
            LazyColumn(
                state = state,
                verticalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                // Adds one lazy item per result, in the order the flow supplies.
                results.value.forEach { result ->
                    item { MatchResultItem(result)(this) }
                }
            }
        }
    }
}

/**
 * Draws an icon button for a gated action. When hasBenefits is false it redirects taps to
 * onLockedClick and overlays a small "Pro" badge. Either handler may be null, and then a tap does
 * nothing.
 */
@Composable
fun ProButton(
    icon: ImageVector,
    hasBenefits: Boolean,
    onLockedClick: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null
) {
    Box(contentAlignment = Alignment.TopEnd) {
        // Only one handler runs per tap, chosen by hasBenefits at composition time.
        IconButton(onClick = { if (hasBenefits) onClick?.invoke() else onLockedClick?.invoke() }) {
            Icon(
                icon,
                null,
                tint = Color.White
            )
        }

        if (!hasBenefits) {
            // A 20 dp circle in the top-end corner of the button, filled with the theme's
            // proColor.
            Card(
                shape = CircleShape, colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.proColor,
                    contentColor = Color.Black
                ), modifier = Modifier.size(20.dp).aspectRatio(1f)
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = "Pro",
                        modifier = Modifier.padding(2.dp),
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                    )
                }
            }
        }

    }
}
