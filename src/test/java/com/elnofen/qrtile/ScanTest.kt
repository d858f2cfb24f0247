/*
 * Drives the scanner dialog under Robolectric by feeding synthetic camera frames to a QRAnalyser
 * wired to the dialog's view model, then checks the match list, its buttons and the intents they
 * start. Each test takes its own dialog from Host.start(), polls with compose.until before
 * asserting, and reads started intents through startedActivities().
 */
package com.elnofen.qrtile

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elnofen.qrtile.data.Data
import com.elnofen.qrtile.databinding.MatchItemBinding
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closing = Host.Closing()

    /**
     * Each test gets a fresh QrDialog, and the analyser it builds reports into that dialog's
     * vm.onMatch, so matches never carry over between tests.
     */
    private fun scanner(): QrDialog = Host.start().activity()

    @Test
    fun scannedCodesAreListedNewestFirstWithoutRepeats() {
        val dialog = scanner()
        val analyser = QRAnalyser(dialog.vm::onMatch)
        // An empty frame and a Wi-Fi code without its SSID add nothing; the scanner keeps going.
        listOf("https://example.com", "hello", null, "WIFI:T:WPA;P:secret123;;", "https://example.com")
            .forEach { analyser.analyze(Frames.frame(it)) }
        // Of the five frames only two distinct texts are valid, so the list settles at two rows;
        // it is polled rather than asserted at once.
        compose.until { dialog.vm.matches.value.size == 2 }
        // The last frame repeats the first link. Instead of adding a row it moves that link back
        // to the top, so the list reads example.com then hello, not hello then example.com.
        assertEquals(listOf("https://example.com", "hello"), dialog.vm.matches.value.map { it.rawText })
        compose.onNodeWithText("https://example.com").assertIsDisplayed()
        // A camera may pad each row of the frame beyond the image's width.
        analyser.analyze(Frames.frame("padded", padding = 16))
        // The padded frame still decodes, so the count grows from 2 to 3.
        compose.until { dialog.vm.matches.value.size == 3 }
    }

    @Test
    fun resultButtonsCopyOpenAndRunSubActions() {
        val dialog = scanner()
        QRAnalyser(dialog.vm::onMatch).analyze(Frames.frame("https://example.com"))
        compose.until { compose.shows("https://example.com") }
        // Discards what was started so far, so the single() below sees only the Open click's
        // intent; each later call likewise returns just what the preceding click started.
        startedActivities()

        // onFirst picks the button in the top row, which holds the newest match.
        compose.onAllNodesWithContentDescription("Copy").onFirst().performClick()
        assertEquals("https://example.com", clipboardText())

        compose.onAllNodesWithContentDescription("Open").onFirst().performClick()
        val open = startedActivities().single()
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://example.com", open.dataString)

        compose.onNodeWithText("Share").performClick()
        val chooser = startedActivities().single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Share wraps an ACTION_SEND in a chooser; the inner intent is read with the typed
        // getParcelableExtra overload, which needs API 33 or above.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://example.com", share.getStringExtra(Intent.EXTRA_TEXT))

        // Text that no installed app can view is shared instead.
        val fallback = runBlocking { with(QrDialog) { dialog.getOpenIntent("just words") } }
        assertEquals(Intent.ACTION_CHOOSER, fallback.action)
    }

    @Test
    fun contactAndWifiActionsUseTheProviderAndTheSystem() {
        val dialog = scanner()
        val analyser = QRAnalyser(dialog.vm::onMatch)
        analyser.analyze(Frames.frame("BEGIN:VCARD\nVERSION:3.0\nFN:John Doe\nEND:VCARD"))
        compose.until { compose.shows("John Doe") }
        // Clears earlier intents so only the contact's Open click is counted.
        startedActivities()
        compose.onAllNodesWithContentDescription("Open").onFirst().performClick()
        val contact = startedActivities().single()
        // The contact is served by the app's own content provider, with the FN value in the path
        // percent-encoded, the space becoming %20.
        assertEquals("content://com.elnofen.qrtile/vcards/John%20Doe", contact.dataString)
        assertEquals("text/vcard", contact.type)
        // Reading the URI back through the content resolver shows the provider returns the card's
        // text itself, not only an address.
        val file = dialog.contentResolver.openInputStream(contact.data!!)!!.bufferedReader().readText()
        assertTrue(file.contains("FN:John Doe"))

        analyser.analyze(Frames.frame("WIFI:T:WPA;S:Home;P:secret123;;"))
        compose.until { compose.shows("Home") }
        compose.onAllNodesWithContentDescription("Open").onFirst().performClick()
        val wifi = startedActivities().single()
        // A Wi-Fi code with an SSID opens the system add-networks screen, carrying the parsed
        // network in EXTRA_WIFI_NETWORK_LIST.
        assertEquals(Settings.ACTION_WIFI_ADD_NETWORKS, wifi.action)
        assertNotNull(wifi.extras!!.get(Settings.EXTRA_WIFI_NETWORK_LIST))
    }

    @Test
    fun linksOpenAutomaticallyOnlyWhenAutoOpenIsOn() {
        val dialog = scanner()
        val analyser = QRAnalyser(dialog.vm::onMatch)
        analyser.analyze(Frames.frame("https://off.example"))
        compose.until { compose.shows("https://off.example") }
        // With auto-open off, scanning a link starts no VIEW intent.
        assertTrue(startedActivities().none { it.action == Intent.ACTION_VIEW })

        dialog.vm.autoOpenToggled(true)
        // Waits until the stored setting reads true before scanning, so the next match is handled
        // with auto-open on.
        compose.until { runBlocking { dialog.vm.autoOpen.first() } }
        analyser.analyze(Frames.frame("https://on.example"))
        compose.until { compose.shows("https://on.example") }
        // The predicate lets other activities be present but requires exactly one VIEW intent.
        val opened = startedActivities().single { it.action == Intent.ACTION_VIEW }
        assertEquals("https://on.example", opened.dataString)
    }

    @Test
    fun matchAdapterShowsEachMatchAndHandsOnItsClicks() {
        val dialog = scanner()
        val data = Data.makeData(dialog, "hello")
        val clicks = mutableListOf<String>()
        // The adapter is tested apart from the dialog: it reads matches from a StateFlow and
        // reports clicks to a listener that records one tag per callback.
        val adapter = MatchAdapter(MutableStateFlow(listOf(data)), object : MatchAdapter.ScanMatchListener {
            override fun onClick(result: Data) { clicks += "row" }
            override fun onCopyClicked(result: Data) { clicks += "copy" }
            override fun onOpenClicked(result: Data) { clicks += "open" }
        })
        assertEquals(1, adapter.itemCount)
        // A FrameLayout serves as the parent the view holder inflates into.
        val holder = adapter.onCreateViewHolder(FrameLayout(dialog), 0)
        adapter.onBindViewHolder(holder, 0)
        val binding = MatchItemBinding.bind(holder.itemView)
        assertEquals("hello", binding.valueView.text.toString())
        assertNotNull(binding.appIconView.drawable)
        listOf<View>(binding.copyButton, binding.openWithButton, binding.root).forEach { it.performClick() }
        // Each button reaches only its own callback; if a button click also counted as a row
        // click, the list would be longer than three.
        assertEquals(listOf("copy", "open", "row"), clicks)
    }
}
