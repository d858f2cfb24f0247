package com.elnofen.qrtile

import android.app.PendingIntent
import android.app.StatusBarManager
import android.content.ComponentName
import android.graphics.drawable.Icon
import android.service.quicksettings.TileService
import java.util.concurrent.Executor
import java.util.function.Consumer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTileService

/** The status bar (SystemUI) is the host of tiles: it answers an add request with [answer]. */
@Implements(StatusBarManager::class)
class SystemUiStatusBar {
    companion object {
        /**
         * Static, so an answer set by one test stays for later tests until set again.
         */
        var answer = StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED
        var requested: ComponentName? = null
    }

    @Implementation
    protected fun requestAddTileService(
        tileServiceComponentName: ComponentName,
        tileLabel: CharSequence,
        icon: Icon,
        resultExecutor: Executor,
        resultCallback: Consumer<Int>,
    ) {
        // Kept so a test can check which tile service was asked for.
        requested = tileServiceComponentName
        // The answer goes through the given executor, so the callback runs where the caller asked.
        resultExecutor.execute { resultCallback.accept(answer) }
    }
}

/** SystemUI runs the pending intent that a tile's click hands it. */
@Implements(TileService::class)
class SystemUiTile : ShadowTileService() {
    @Implementation
    protected fun startActivityAndCollapse(pendingIntent: PendingIntent) {
        // Runs the intent at once, so the activity it opens is started within the test.
        pendingIntent.send()
    }
}
