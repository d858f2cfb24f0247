/*
 * Turns decoded barcode text into a history of matches and drives the scanner screen's state. Text
 * from onMatch (called directly or from onImageSelected) becomes Data and is queued on
 * matchChannel. The matches flow folds queued items into a newest-first list with no repeats, and
 * hands each new head to saveHistory and, when enabled and permitted, to a notification. Five
 * overlay and processing flags feed cameraActive, which is true only while all of them are false.
 * onImageSelected shows the picked image, decodes it with ZXing and always clears processingImage
 * when it finishes.
 */
package com.elnofen.qrtile

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat.checkSelfPermission
import androidx.lifecycle.viewModelScope
import com.elnofen.qrtile.data.Data
import com.elnofen.qrtile.repo.ProRepo
import com.elnofen.qrtile.vm.BaseVM
import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.flow.stateIn
import kotlin.random.Random
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class ScannerVM(application: Application, private val pro: ProRepo) : BaseVM(application, pro) {

    var onTileSuggestion: (suspend () -> TileAddResult)? = null

    enum class TileAddResult {
        ADDED, ALREADY_ADDED, CANCELLED
    }

    /**
     * Unbounded, so trySend in onMatch does not fail for lack of capacity, and matches are held
     * until matches is first collected.
     */
    private val matchChannel = Channel<Data>(Channel.UNLIMITED)

    companion object {
        const val CHANNEL = "scan"
    }
    /**
     * A repeat moves to the front instead of being listed twice: with [A, B], receiving B removes
     * it and reinserts it, giving [B, A]. Receiving B again yields an equal [B, A], which
     * distinctUntilChanged drops, so history and notifications are not repeated. Because of
     * SharingStarted.Lazily, nothing is folded or saved until something collects this flow.
     */
    val matches = matchChannel.receiveAsFlow()
        .runningFold(emptyList<Data>()) { acc, new ->
            acc.toMutableList().apply { remove(new) }.apply { add(0, new) }
        }.distinctUntilChanged()
        .onEach { list ->
            if (list.isNotEmpty()) {
                // The fold inserts at index 0, so the first element is the item just received.
                val newest = list.first()
                saveHistory(newest.rawText)
                // Both checks must pass. notificationsEnabled is read once per new list.
                if ((notificationsEnabled.first() && canSendNotifications())) {
                    showNotification(newest)
                }
            }
        }
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val paused = MutableStateFlow(false)

    val image = MutableStateFlow<ImageBitmap?>(null)

    override val notFoundNotification: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override val showingHistory = MutableStateFlow(false)

    override val showingSettings = MutableStateFlow(false)

    override val choosingImage: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override val processingImage: MutableStateFlow<Boolean> = MutableStateFlow(false)

    // The camera runs only while no overlay or image processing is active.
    override val cameraActive: Flow<Boolean> = combine(listOf(showingSettings, showingHistory, choosingImage, processingImage, notFoundNotification)) {
        // Any single true flag, such as an open settings overlay or a pending not-found notice,
        // stops the camera.
        it.all { !it }
    }

    val tileSuggestionSupported = MutableStateFlow(false)

    /**
     * Serialises Data creation and sending when matches arrive from more than one caller at once.
     */
    @Synchronized
    override fun onMatch(text: String) {
        val data = Data.makeData(getApplication(), text)
        matchChannel.trySend(data)
    }

    fun onPause() {
        paused.value = true
    }

    fun onResume() {
        paused.value = false
    }

    private fun canSendNotifications(): Boolean {
        // Below Android 13 there is no runtime notification permission, so only newer versions
        // check POST_NOTIFICATIONS.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                checkSelfPermission(
                    getApplication(),
                    POST_NOTIFICATIONS
                ) ==
                PackageManager.PERMISSION_GRANTED)
    }

    fun showNotification(data: Data) {
        val context = getApplication<Application>()
        val notificationManager = NotificationManagerCompat.from(context)
        // A fresh random id posts each match as its own notification instead of updating a
        // previous one.
        val id = Random.nextInt()
        val notification = NotificationCompat.Builder(getApplication(), CHANNEL)
            .setContentTitle(data.title(context))
            .setContentText(data.description(context))
            .apply {
                // Each sub-action becomes a notification button. It uses the match's own icon when
                // the action has none.
                data.subActions(context).forEach { (label, action) ->
                    addAction(
                        NotificationCompat.Action.Builder(action.iconRes ?: data.icon, context.getString(label), action.toPendingIntent(context)).build()
                    )
                }
            }
            .setContentIntent(data.action(context).toPendingIntent(context))
            .setSmallIcon(data.icon)
            .build()
        notificationManager.notify(id, notification)
    }

    fun subscribe(activity: Activity) {
        pro.subscribe(activity)
    }

    fun onImageSelected(bitmap: Bitmap) {
        image.value = bitmap.asImageBitmap()

        // Copies ARGB pixels row by row, with the stride equal to the width, which
        // RGBLuminanceSource expects.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source: LuminanceSource =
            RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val bMap = BinaryBitmap(HybridBinarizer(source))

        val reader = MultiFormatReader()
        try {
            val result = reader.decode(bMap)
            onMatch(result.text)
        } catch (e: NotFoundException) {
            e.printStackTrace()
            // Setting this flag disables the camera through cameraActive until it is cleared.
            notFoundNotification.tryEmit(true)
        } catch (ex: Exception) {
            // Other decoding errors are only logged and produce no notice.
            ex.printStackTrace()
        } finally {
            // Runs on success and on every failure, so the processing state never stays set.
            processingImage.value = false
        }
    }

}
