package com.elnofen.qrtile

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.core.app.NotificationCompat
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.LifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.elnofen.qrtile.settings.PreferenceStore
import com.elnofen.qrtile.util.HistoryItem
import com.google.common.util.concurrent.ListenableFuture
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The camera is a device: it records what QrView hands to its torch ... */
@Implements(CameraController::class)
open class Torch {
    /**
     * Shared across tests, and the shadow never clears it; a test that reads it clears it first.
     */
    companion object {
        val states = mutableListOf<Boolean>()
    }

    @Implementation
    fun enableTorch(torchEnabled: Boolean): ListenableFuture<Void> {
        // Calls are kept in order, so the last entry is the torch state most recently asked for.
        states += torchEnabled
        // An already completed future, so a caller waiting on it never blocks.
        return Futures.immediateFuture(null)
    }
}

/** ... and there is none here to bind to. */
@Implements(LifecycleCameraController::class)
class Camera : Torch() {
    /**
     * Binding does nothing, so no camera use case starts under Robolectric.
     */
    @Implementation
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {}
}

/** Pro features for a paid user: history, notifications, flash and zoom, images. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Camera::class, Torch::class])
class PaidTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closing = Host.Closing()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Later clicks pick top buttons by index, so this waits until the paid user's two top buttons
     * are there.
     */
    private fun paid(): QrDialog {
        val dialog = Host.start(paid = true, welcomed = true).activity()
        compose.until { compose.topButtons().fetchSemanticsNodes().size == 2 }
        return dialog
    }

    @Test
    fun historyKeepsScansWhileSwitchedOnAndListsThemByDay() {
        val dialog = paid()
        // This scan comes before history is switched on, so it must not be saved: the saved list
        // below holds only the later scan.
        dialog.vm.onMatch("off the record")
        compose.until { dialog.vm.matches.value.isNotEmpty() }
        dialog.vm.historyToggled(true)
        // A third top button appears only once history is on, and topButtons()[1] below relies on
        // that layout.
        compose.until { setting(PreferenceStore.PREF_HISTORY_TOGGLE) == true && compose.topButtons().fetchSemanticsNodes().size == 3 }
        dialog.vm.onMatch("https://example.com")
        compose.until { setting(PreferenceStore.PREF_HISTORY) != null }
        val saved = setting(PreferenceStore.PREF_HISTORY)!!.map { Json.decodeFromString(HistoryItem.serializer(), it) }
        assertEquals(listOf("https://example.com"), saved.map { it.text })

        // Two more entries go straight into the store: one a day back for the "Yesterday" group
        // and one at a fixed instant for a dated group with its time.
        val now = ZonedDateTime.now()
        runBlocking {
            PreferenceStore.getDataStore(app).edit { prefs ->
                prefs[PreferenceStore.PREF_HISTORY] = prefs[PreferenceStore.PREF_HISTORY]!! +
                    listOf(HistoryItem("tel:+37120000000", now.minusDays(1)), HistoryItem("hello", ZonedDateTime.parse("2024-03-05T09:15:00Z")))
                        .map { Json.encodeToString(HistoryItem.serializer(), it) }
            }
        }
        // With history on, the second top button opens the history list.
        compose.topButtons()[1].performClick()
        compose.until { compose.shows("Today") }
        listOf("Yesterday", "Mar 5, 2024", "09:15", "hello", "+37120000000", "https://example.com").forEach {
            assertTrue(it, compose.shows(it))
        }
    }

    @Test
    fun eachScanPostsANotificationWhoseCopyActionCopies() {
        // Granted first so the scan's notification is not held back by the runtime permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val dialog = paid()
        dialog.vm.notificationsToggled(true)
        compose.until { runBlocking { dialog.vm.notificationsEnabled.first() } }
        dialog.vm.onMatch("hello")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        compose.until { notifications.allNotifications.isNotEmpty() }
        val notification = notifications.allNotifications.single()
        assertEquals(ScannerVM.CHANNEL, notification.channelId)
        assertEquals("hello", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Tap to share the text", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals("Copy", notification.actions.single().title)
        // The notification text belongs to the notification only and is not drawn in the dialog.
        assertTrue(!compose.shows("Tap to share the text"))

        // A later scan's notification leaves the earlier one's action on its own text.
        dialog.vm.onMatch("world")
        compose.until { notifications.allNotifications.size == 2 }
        // Takes out the activities started so far, so the single() below sees only the copy
        // activity.
        startedActivities()
        // The first notification's action is fired after the second is posted, so its intent must
        // still carry its own text.
        notification.actions.single().actionIntent.send()
        val copy = startedActivities().single()
        // Runs the activity the copy action started, as the system would.
        Robolectric.buildActivity(NotificationReceiver::class.java, copy).create()
        assertEquals("hello", clipboardText())

        // Switched off in settings, a scan posts none.
        compose.topButtons()[1].performClick()
        compose.until { compose.shows("Show notification") }
        // The second switch is notifications, still on from the toggle above; this click turns it
        // off.
        compose.onAllNodes(isToggleable())[1].assertIsOn().performClick()
        compose.until { runBlocking { !dialog.vm.notificationsEnabled.first() } }
        dialog.vm.onMatch("later")
        // A third match means the scan was handled, so the notification count below is final.
        compose.until { dialog.vm.matches.value.size == 3 }
        assertEquals(2, notifications.allNotifications.size)
    }

    @Test
    fun flashAndZoomAreFreeAndImagesAreScanned() {
        // States is shared across tests, so it is cleared before the torch calls are checked.
        Torch.states.clear()
        val dialog = paid()
        // A paid user sees no "Pro" badge.
        assertTrue(!compose.shows("Pro"))
        compose.topButtons()[0].performClick()
        compose.until { Torch.states.lastOrNull() == true }
        compose.topButtons()[0].performClick()
        compose.until { Torch.states.lastOrNull() == false }
        // Two fingers start 20 px apart and end 300 px apart around a point a quarter down the
        // screen; for a free user this same pinch brings up the PRO notice.
        compose.onAllNodes(isRoot())[0].performTouchInput {
            val at = Offset(centerX, height / 4f)
            pinch(at - Offset(10f, 0f), at - Offset(150f, 0f), at + Offset(10f, 0f), at + Offset(150f, 0f))
        }
        compose.waitForIdle()
        assertTrue(!compose.shows("Flash and zoom are PRO features"))

        pick(dialog, "https://picked.example")
        compose.until { compose.shows("https://picked.example") }

        // A plain white image holds no code, so the "Not found" dialog shows.
        pick(dialog, null)
        compose.until { compose.shows("Not found") }
        compose.onNodeWithText("OK").performClick()
        compose.until { !compose.shows("Not found") }
    }

    /** Opens the photo picker from the image button and picks an image showing [text] as a QR code. */
    private fun pick(dialog: QrDialog, text: String?) {
        // Takes out earlier started activities so the picker is the only one below.
        startedActivities()
        // The image button is the first clickable node with no role, which sets it apart from
        // role-tagged buttons and switches.
        compose.onAllNodes(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role))[0].performClick()
        compose.until { dialog.vm.choosingImage.value }
        val picker = startedActivities().single()
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.action)
        // White background; only the set modules are painted black, with the writer scaling the
        // code to 300 by 300.
        val image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        if (text != null) {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
            for (y in 0 until 300) for (x in 0 until 300) if (matrix[x, y]) image.setPixel(x, y, Color.BLACK)
        }
        // Written as a PNG to the app's cache so the dialog can read it back through a file Uri.
        val file = File(app.cacheDir, "picked.png").apply { outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // Delivers the picker's result straight to the dialog, as if the user had chosen this
        // file.
        shadowOf(dialog).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}
