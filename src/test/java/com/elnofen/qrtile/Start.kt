package com.elnofen.qrtile

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start (not part of the test suite): QR Tile launched as Android would
 * launch it, under Robolectric. Prints the texts on screen, window by window, and saves
 * a screenshot as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        Host.start()
        // Moves the test clock on by 3 seconds so timed animations and delayed content settle
        // before the screen is read.
        compose.mainClock.advanceTimeBy(3000)
        compose.waitForIdle()
        val windows = compose.onAllNodes(isRoot())
        windows.fetchSemanticsNodes().forEachIndexed { i, root ->
            println("Window $i:")
            // Walks the tree level by level: each step takes all children of the level before, and
            // an empty level ends the walk.
            val texts = generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }.flatten()
            texts.forEach { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  ${it.text}") }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("  [$it]") }
            }
        }
        // All windows, bottom first; a dialog's window is centred and dims what is behind it.
        val wm = WindowManagerGlobal.getInstance()
        val views = wm.viewRootNames.map { wm.getRootView(it) }
        // The screenshot takes the size of the bottom window.
        val screen = Bitmap.createBitmap(views[0].width, views[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screen)
        views.forEachIndexed { i, view ->
            if (i > 0) canvas.drawColor(0x99000000.toInt())
            canvas.save()
            // Centres a smaller window: a 400 px wide dialog on a 1080 px screen starts at x =
            // 340.
            canvas.translate((screen.width - view.width) / 2f, (screen.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        // The path is relative to the working directory, so a target folder must exist there.
        File("target/start.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }
}
