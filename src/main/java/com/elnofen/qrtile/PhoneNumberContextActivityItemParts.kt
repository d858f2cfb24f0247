package com.elnofen.qrtile

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap

// Item's parts. Composable content is returned as lambdas: the Compose compiler does not
// give classes that implement a @Composable function type a working bridge method.

// The handling app's label.
internal fun TargetAppLabel(
    target: PhoneNumberContextActivity.Target,
    info: ApplicationInfo,
    context: Context,
): @Composable () -> Unit = {
    Text(info.loadLabel(context.packageManager).toString())
}

// The number.
internal fun TargetNumber(
    info: ApplicationInfo,
    context: Context,
    number: String,
): @Composable () -> Unit = {
    Text(number)
}

// The handling app's icon.
internal fun TargetAppIcon(
    target: PhoneNumberContextActivity.Target,
    info: ApplicationInfo,
    context: Context,
): @Composable () -> Unit = {
    Image(
        info.loadIcon(context.packageManager).toBitmap(96, 96).asImageBitmap(),
        contentDescription = null,
        modifier = Modifier.size(40.dp)
    )
}
