/*
 * Covers three things: the welcome card staying dismissed across launches, the add-tile button's
 * handling of each status-bar answer, and the quick settings tile's click. It runs with the
 * SystemUiStatusBar and SystemUiTile shadows. They answer add-tile requests with the static answer
 * value and send the tile's pending intent.
 */
package com.elnofen.qrtile

import android.app.StatusBarManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.elnofen.qrtile.settings.PreferenceStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SystemUiStatusBar::class, SystemUiTile::class])
class WelcomeTileTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closing = Host.Closing()

    @Test
    fun welcomeShowsOnceUntilDismissed() {
        val scenario = Host.start()
        compose.until { compose.shows("Welcome to QR Tile") }
        compose.onNodeWithText("OK").performClick()
        val settings = PreferenceStore.getDataStore(ApplicationProvider.getApplicationContext<Context>())
        // Dismissing writes WELCOME_SHOWN to the DataStore; the test waits for that write before
        // expecting the card to go.
        compose.until { runBlocking { settings.data.first()[PreferenceStore.WELCOME_SHOWN] } == true }
        compose.until { !compose.shows("Welcome to QR Tile") }

        scenario.close()
        // A second launch after closing the first reads the stored flag.
        val later = Host.launch().activity()
        // Waiting for both the flag and a Pro badge means the screen has loaded its settings, so
        // an absent welcome text means it is hidden, not merely not yet drawn.
        compose.until { runBlocking { later.vm.welcomeShown.first() } && compose.shows("Pro") }
        assertTrue(!compose.shows("Welcome to QR Tile"))
    }

    @Test
    fun addTileButtonAsksTheStatusBarAndShowsItsAnswer() {
        Host.start()
        compose.until { compose.shows("Add to quick settings") }
        // answer is static and shared across tests, so each case sets it before its click.
        SystemUiStatusBar.answer = StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED
        compose.onNodeWithText("Add to quick settings").performClick()
        compose.until { compose.shows("The tile was added to quick settings") }
        // The request must name QrTileService as the tile to add.
        assertEquals(QrTileService::class.java.name, SystemUiStatusBar.requested?.className)

        SystemUiStatusBar.answer = StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ALREADY_ADDED
        compose.onNodeWithText("Add to quick settings").performClick()
        compose.until { compose.shows("The tile is already in quick settings") }

        SystemUiStatusBar.answer = StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_NOT_ADDED
        compose.onNodeWithText("Add to quick settings").performClick()
        // A refused request clears the previous message and shows neither success text.
        compose.until { !compose.shows("The tile is already in quick settings") }
        assertTrue(!compose.shows("The tile was added to quick settings"))
    }

    @Test
    fun tileClickOpensTheScanner() {
        Host.startProcess()
        // SystemUiTile makes startActivityAndCollapse send its pending intent, so onClick ends
        // with the dialog started as an activity.
        Robolectric.setupService(QrTileService::class.java).onClick()
        assertEquals(QrDialog::class.java.name, startedActivities().single().component?.className)
    }
}
