package com.elnofen.qrtile.vm

internal class BaseVMNotificationsEnabledClosure :
    suspend (Boolean, Boolean) -> Boolean {
    override suspend fun invoke(
        first: Boolean,
        second: Boolean,
    ): Boolean = first && second
}
