/*
 * Hosts the scanner dialog screen by resolving the view model lazily, forwarding lifecycle
 * callbacks and the add-tile request to it, asking for camera permission and then setting the
 * Compose content. A picked image clears the choosing flag and, when a URI came back, sets the
 * processing flag before a decoder runs in the lifecycle scope. Companion helpers turn scanned
 * text into an intent, preferring a Wi-Fi add-network intent, then a view intent some activity can
 * handle, then a share chooser.
 */
package com.elnofen.qrtile

import android.Manifest
import android.app.StatusBarManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.getSystemService
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.core.os.ExecutorCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.elnofen.qrtile.data.Link
import com.elnofen.qrtile.util.overlayWifiSettingsIntent
import com.elnofen.qrtile.util.toSuggestion
import com.elnofen.qrtile.util.wifiSuggestionsSupported
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch

class QrDialog: AppCompatActivity() {

    companion object {

        /**
         * Treats the raw text as a URI; the new-task flag lets a caller holding only a Context
         * start it.
         */
        private fun getViewIntent(uri: String) = Intent(Intent.ACTION_VIEW, uri.toUri()).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        private fun wifiSuggestionIntent(context: Context, text: String): Intent? {
            // Only text starting with the Wi-Fi prefix on Android Q or later gets a Wi-Fi intent;
            // anything else yields null so the caller falls through to the view intent.
            return if (text.startsWith("WIFI:") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val suggestion = toSuggestion(text)
                // With suggestion support the parsed network goes to the add-networks settings
                // screen, otherwise the overlay settings intent is returned instead.
                if (context.wifiSuggestionsSupported()) {
                    val extras = bundleOf(Settings.EXTRA_WIFI_NETWORK_LIST to listOf(suggestion))
                    return Intent(Settings.ACTION_WIFI_ADD_NETWORKS).apply { putExtras(extras) }
                } else overlayWifiSettingsIntent()
            } else null
        }

        /**
         * Example: text with no Wi-Fi prefix and no activity for its URI skips both earlier steps
         * and ends in a chooser sharing it as plain text.
         */
        suspend fun Context.getOpenIntent(text: String): Intent {
            val intent = wifiSuggestionIntent(this, text)

            return intent ?: try {
                // A missing resolution is turned into the same exception the catch below handles,
                // so both cases share one fallback.
                getViewIntent(text).also { if (it.resolveActivity(packageManager) == null) throw ActivityNotFoundException() }
            } catch (e: ActivityNotFoundException) {
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, text)
                }.let { sendIntent ->
                    Intent.createChooser(sendIntent, "Share text via")
                }
            }
        }

    }

    /**
     * Built on first access without synchronization, so it must only be read from one thread.
     */
    val vm: ScannerVM by lazy(LazyThreadSafetyMode.NONE, ScannerVMResolver(this, null, null, null))

    /**
     * Registered in a property initializer so it exists before the activity is started, as the
     * result API requires.
     */
    val pickMedia = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        vm.choosingImage.value = false
        if (uri != null) {
            vm.processingImage.value = true
            // Decoding runs in the lifecycle scope, so it is cancelled when the activity is
            // destroyed.
            lifecycleScope.launch(block = PickedImageDecoder(uri, this@QrDialog))
        } else {
            Log.d("PhotoPicker", "No media selected")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // The block restarts each time the activity reaches STARTED and is cancelled when it
            // drops below it.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                vm.onStart()
            }
        }

        vm.tileSuggestionSupported.value = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

        // Suspends the caller until the system reports the add-tile prompt's outcome; below
        // Tiramisu nothing resumes it, matching the supported flag set just above being false
        // there.
        vm.onTileSuggestion = {
            suspendCoroutine { c ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The no-argument Handler binds to the calling thread's looper, so the result
                    // callback runs on that thread.
                    getSystemService<StatusBarManager>()!!.requestAddTileService(
                        ComponentName(
                            this,
                            QrTileService::class.java
                        ),
                        getString(R.string.tile_label),
                        Icon.createWithResource(this, R.drawable.ic_tile),
                        ExecutorCompat.create(Handler())
                    ) {
                        // Anything other than an added or already present tile counts as cancelled.
                        c.resume(
                            when (it) {
                                StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED -> ScannerVM.TileAddResult.ADDED
                                StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ALREADY_ADDED -> ScannerVM.TileAddResult.ALREADY_ADDED
                                StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_NOT_ADDED -> ScannerVM.TileAddResult.CANCELLED
                                else -> ScannerVM.TileAddResult.CANCELLED
                            }
                        )
                    }
                }
            }
        }

        ensurePermission()

        setContent {
            Theme { QrDialogContent(this@QrDialog)() }
        }
    }

    /**
     * Prompts only while the camera permission is denied; when already granted this does nothing.
     */
    private fun ensurePermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                1
            )
        }
    }

    override fun onPause() {
        super.onPause()
        vm.onPause()
    }

    override fun onResume() {
        super.onResume()
        vm.onResume()
    }

    /**
     * Unlike getOpenIntent, no resolution check or fallback is applied before starting the view
     * intent.
     */
    internal fun openDirectly(link: Link) {
        startActivity(Intent(Intent.ACTION_VIEW, link.link.toUri()))
    }


    /**
     * Returns the activity the view intent would resolve to, or null when none matches.
     */
    private fun getBestActivityInfo(uri: String): ActivityInfo? {
        return getViewIntent(uri).resolveActivityInfo(packageManager, 0)
    }
}
