package com.elnofen.qrtile

import androidx.compose.runtime.State
import com.elnofen.qrtile.data.Data
import com.elnofen.qrtile.data.Link
import kotlinx.coroutines.CoroutineScope

// Opens the first match directly when it is a link and auto-open is on.
internal class AutoOpenEffect(
    private val dialog: QrDialog,
    private val matches: State<List<Data>>,
    private val autoOpen: State<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        (matches.value.firstOrNull() as? Link)?.also { link ->
            if (autoOpen.value) {
                dialog.openDirectly(link)
            }
        }
    }
}
