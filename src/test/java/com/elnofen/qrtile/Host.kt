package com.elnofen.qrtile

import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elnofen.qrtile.settings.PreferenceStore
import com.limurse.iap.IapConnector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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

    private val launched = mutableListOf<ActivityScenario<QrDialog>>()

    fun launch(): ActivityScenario<QrDialog> = ActivityScenario.launch<QrDialog>(
        Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(ApplicationProvider.getApplicationContext(), QrDialog::class.java)
    ).also { launched += it }

    /** Closes, at a test's end, what it launched, so that nothing of it runs on into the next test. */
    class Closing : org.junit.rules.ExternalResource() {
        override fun after() {
            launched.forEach { it.close() }
            launched.clear()
        }
    }

    /** [welcomed]: a later run, on which the Welcome dialog was already dismissed. */
    fun start(paid: Boolean = false, welcomed: Boolean = false): ActivityScenario<QrDialog> {
        startProcess(paid)
        if (welcomed) runBlocking {
            PreferenceStore.getDataStore(ApplicationProvider.getApplicationContext<android.content.Context>())
                .edit { it[PreferenceStore.WELCOME_SHOWN] = true }
        }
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

/** Whether any window shows [text]. */
fun androidx.compose.ui.test.junit4.ComposeTestRule.shows(text: String) =
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

/** The scanner's top buttons: flash, history (while shown), settings. */
fun androidx.compose.ui.test.junit4.ComposeTestRule.topButtons() =
    onAllNodes(hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
        SemanticsMatcher("in the top bar") { it.boundsInRoot.bottom < 100f })

/** A stored setting. */
fun <T> setting(key: Preferences.Key<T>) = runBlocking {
    PreferenceStore.getDataStore(ApplicationProvider.getApplicationContext<android.content.Context>()).data.first()[key]
}

/** The activity a scenario runs. */
fun <A : android.app.Activity> ActivityScenario<A>.activity(): A {
    lateinit var activity: A
    onActivity { activity = it }
    return activity
}
