/*
 * Wraps a Data value so a lazy list can render it as one MatchResult item.
 */
package com.elnofen.qrtile.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elnofen.qrtile.data.Data

internal class MatchResultItem(
    private val data: Data,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MatchResult(data)
    }
}
