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

// The handling app's label.
internal class PhoneNumberContextActivityItemClosure2(
    private val target: PhoneNumberContextActivity.Target,
    private val info: ApplicationInfo,
    private val context: Context,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(info.loadLabel(context.packageManager).toString())
    }
}

// The number.
internal class PhoneNumberContextActivityItemClosure3(
    private val info: ApplicationInfo,
    private val context: Context,
    private val number: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(number)
    }
}

// The handling app's icon.
internal class PhoneNumberContextActivityItemClosure4(
    private val target: PhoneNumberContextActivity.Target,
    private val info: ApplicationInfo,
    private val context: Context,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Image(
            info.loadIcon(context.packageManager).toBitmap(96, 96).asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.size(40.dp)
        )
    }
}
