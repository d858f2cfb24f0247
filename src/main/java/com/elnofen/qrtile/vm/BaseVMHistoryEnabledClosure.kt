package com.elnofen.qrtile.vm

internal class BaseVMHistoryEnabledClosure :
    suspend (Boolean, Boolean) -> Boolean {
    override suspend fun invoke(
        first: Boolean,
        second: Boolean,
    ): Boolean = (first && second)
}
