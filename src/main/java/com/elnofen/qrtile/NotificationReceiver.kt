package com.elnofen.qrtile

import android.app.Activity
import android.os.Bundle
import com.elnofen.qrtile.util.copyToClipboard

// Runs a notification's action (Action.copyText) and closes at once.
class NotificationReceiver : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.action == "copy") {
            intent.getStringExtra("text")?.let { copyToClipboard(it) }
        }
        finish()
    }
}
