/*
 * Fills the screen with a pinch-zoom animation above a card that offers a subscription. The column
 * splits its height evenly between the animation and the card area. Pressing the button first
 * clears the shared zoomProMessage flag and then calls the subscribe callback, so the flag is
 * already false before subscription handling starts.
 */
package com.elnofen.qrtile.views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.elnofen.qrtile.R

// Pinch-zoom animation with a hint that flash and zoom need the pro version.
internal class PinchZoomProMessage(
    private val subscribeClicked: () -> Unit,
    private val zoomProMessage: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Column(horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
            modifier = Modifier.fillMaxSize()) {
            // rememberLottieComposition loads the raw resource asynchronously and keeps it across
            // recompositions; until loading finishes the composition is null and LottieAnimation
            // draws nothing.
            val proComposition by rememberLottieComposition(spec =
                LottieCompositionSpec.RawRes(R.raw.pinchzoom)
            )
            // Equal weights of 1f give the animation and the card box half of the column height
            // each, and FillHeight scales the animation to fill that half.
            LottieAnimation(proComposition,
                modifier = Modifier.weight(1f),
                contentScale = ContentScale.FillHeight)
            // TopCenter keeps the card directly under the animation instead of centred in its
            // half.
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopCenter) {
                OutlinedCard {
                    Column(modifier = Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(text = stringResource(id = R.string.flash_and_zoom_pro_only))
                        Button(onClick = { zoomProMessage.value = false; subscribeClicked() }) {
                            Text(stringResource(id = R.string.subscribe))
                        }
                    }
                }
            }

        }
    }
}
