/*
 * Applies wallpaper-based dynamic colours to every activity where the device supports them, and
 * configures Koin with an Android logger, the application context and the annotation-generated
 * module.
 */
package com.elnofen.qrtile

import com.google.android.material.color.DynamicColors
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.androidx.startup.KoinStartup
import org.koin.dsl.KoinAppDeclaration
import org.koin.ksp.generated.module

class Application : android.app.Application(), KoinStartup {
    override fun onCreate() {
        super.onCreate()
        DynamicColors.applyToActivitiesIfAvailable(this)


    }
    override fun onKoinStartup(): KoinAppDeclaration = {
        androidLogger()
        androidContext(this@Application)
        modules(Module().module)
    }
}
