package com.elnofen.qrtile

import android.content.Intent
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elnofen.qrtile.settings.PreferenceStore
import com.limurse.iap.IapConnector
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric

/**
 * The host's part in starting QR Tile under Robolectric: what Android does at process
 * start (androidx.startup's provider, which Robolectric does not run by itself) and a
 * launcher tap on QrDialog.
 */
object Host {

    /** A new process: Robolectric keeps static state between the tests of one JVM, Android would not. */
    fun startProcess(paid: Boolean = false) {
        stopKoin()
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        PreferenceStore::class.java.getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(PreferenceStore)
            .let { delegate -> delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null) }
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        IapConnector.resetForTest()
        if (paid) IapConnector.ownForTest("pro_sub")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.elnofen.qrtile.androidx-startup")
    }

    fun launch(): ActivityScenario<QrDialog> = ActivityScenario.launch(
        Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(ApplicationProvider.getApplicationContext(), QrDialog::class.java)
    )

    fun start(paid: Boolean = false): ActivityScenario<QrDialog> {
        startProcess(paid)
        return launch()
    }
}

/** The intents started since the last call, oldest first. */
fun startedActivities(): List<Intent> {
    val app = org.robolectric.Shadows.shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
    return generateSequence { app.nextStartedActivity }.toList()
}

/** The text on the clipboard. */
fun clipboardText(): String? = ApplicationProvider.getApplicationContext<android.content.Context>()
    .getSystemService(android.content.ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text?.toString()

/** Waits, letting the main looper run, until [condition] holds. */
fun androidx.compose.ui.test.junit4.ComposeTestRule.until(condition: () -> Boolean) =
    waitUntil(5000) { waitForIdle(); condition() }
