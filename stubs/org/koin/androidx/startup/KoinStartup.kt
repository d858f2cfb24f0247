/*
 * Stand-in for io.insert-koin:koin-androidx-startup, which no registry here serves:
 * the interface Application implements and the androidx.startup Initializer that
 * starts Koin with it. The manifest registers the initializer with androidx.startup.
 */
package org.koin.androidx.startup

import android.content.Context
import androidx.startup.Initializer
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.dsl.KoinAppDeclaration

interface KoinStartup {
    fun onKoinStartup(): KoinAppDeclaration
}

class KoinInitializer : Initializer<Koin> {
    override fun create(context: Context): Koin {
        val startup = context.applicationContext as? KoinStartup
            ?: error("The Application must implement KoinStartup")
        return startKoin(startup.onKoinStartup()).koin
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
