/*
 * Combines two Boolean flags, returning true only when both are true.
 */
package com.elnofen.qrtile.vm

internal class HistoryEnabledCombiner :
    suspend (Boolean, Boolean) -> Boolean {
    override suspend fun invoke(
        first: Boolean,
        second: Boolean,
    ): Boolean = (first && second)
}
