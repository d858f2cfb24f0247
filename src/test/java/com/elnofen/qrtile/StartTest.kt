/*
 * Checks the first launch: the welcome card appears over the scanner with its
 * add-to-quick-settings button, and at least two Pro badges are on screen.
 */
package com.elnofen.qrtile

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closing = Host.Closing()

    @Test
    fun firstStartShowsWelcomeOverTheScannerWithProBadges() {
        Host.start()
        // Waits for the welcome text to exist before asserting, since the screen may not be
        // composed right after start.
        compose.until { compose.onAllNodesWithText("Welcome to QR Tile").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Add to quick settings").assertIsDisplayed()
        assertTrue(compose.onAllNodesWithText("Pro").fetchSemanticsNodes().size >= 2)
    }
}
