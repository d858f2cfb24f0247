package com.elnofen.qrtile.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elnofen.qrtile.data.Data

internal class QrviewQrViewClosure5x3x1x1x1x1(
    private val data: Data,
) {

    @Composable
    operator fun invoke(p1: LazyItemScope) {
        MatchResult(data)
    }
}
