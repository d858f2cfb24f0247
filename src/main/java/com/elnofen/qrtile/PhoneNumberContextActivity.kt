/*
 * Offers several ways to reach one phone number, such as dialing, texting or opening a messenger.
 * Each Target object turns the number into a URI and an Intent. getIconIfInstalled resolves that
 * Intent to the app that would handle it, and Item starts the Intent on click. onCreate reads the
 * number from saved state or launch extras and renders ActionSelector.
 */
package com.elnofen.qrtile

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import com.elnofen.qrtile.PhoneNumberContextActivity.Target.*
import com.elnofen.qrtile.data.Action

class PhoneNumberContextActivity : ComponentActivity() {

    companion object {
        val options = listOf(
            Call, SMS, WhatsApp, Telegram, MoreMessage, MoreCall
        )
        /**
         * One key serves both the launch extra and the saved state, so onCreate reads either
         * source the same way.
         */
        const val EXTRA_NUMBER = "number"
    }

    /**
     * Only MoreCall and MoreMessage set backupInfo; the other targets keep null.
     */
    sealed class Target {

        // Label and icon shown when no installed app handles the target.
        open val backupInfo: Pair<Int, ImageVector>? = null

        abstract fun uri(tel: String): String

        /**
         * Returns the application info of the activity that would handle this target's Intent, or
         * null when none resolves, so callers can tell whether a handler is installed.
         */
        fun getIconIfInstalled(tel: String, context: Context): ApplicationInfo? {
            val pm = context.packageManager
            return intent(tel).resolveActivityInfo(pm, PackageManager.MATCH_ALL)?.applicationInfo
        }

        /**
         * WhatsApp uses this default: no action is set, so resolution depends only on the URI.
         */
        open fun intent(tel: String): Intent {
            return Intent().apply {
                data = Uri.parse(uri(tel))
            }
        }

        object Call: Target() {
            override fun intent(tel: String): Intent {
                // ACTION_DIAL fills in the number without placing the call.
                return Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse(uri(tel))
                }
            }

            override fun uri(tel: String): String {
                return "tel:$tel"
            }
        }
        object MoreCall: Target() {
            override val backupInfo: Pair<Int, ImageVector> = R.string.more_call to Icons.Default.Phone

            override fun intent(tel: String): Intent {
                // Wraps a VIEW intent for the tel: URI in a chooser with an empty title.
                return Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(uri(tel))), "")
            }
            override fun uri(tel: String): String {
                return "tel:$tel"
            }
        }
        object SMS: Target() {
            override fun intent(tel: String): Intent {
                return Intent(
                    Intent.ACTION_SENDTO,
                ).apply {
                    data = Uri.parse(uri(tel))
                }
            }

            override fun uri(tel: String): String {
                return "smsto:$tel"
            }
        }
        object MoreMessage: Target() {
            override val backupInfo: Pair<Int, ImageVector> = R.string.more_msg to Icons.AutoMirrored.Default.Message

            override fun intent(tel: String): Intent {
                // The Intent comes from Action.chooseMessenger, not from uri().
                return Action.chooseMessenger(tel).intent
            }

            override fun uri(tel: String): String {
                return "sms:$tel"
            }
        }

        object WhatsApp: Target() {
            override fun uri(tel: String): String {
                return "whatsapp://send?phone=$tel"
            }
        }

        object Telegram: Target() {
            override fun uri(tel: String): String {
                return "tg://resolve?phone=${tel.replace("+", "")}"
            }

            override fun intent(tel: String): Intent {
                return Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(uri(tel))
                )
            }
        }
        object Signal: Target() {
            override fun intent(tel: String): Intent {
                return Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(uri(tel))
                )
            }
            override fun uri(tel: String): String {
                return  "https://signal.me/#p/$tel"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over launch extras; if the chosen bundle lacks the number, or neither
        // bundle exists, the fixed default string is used.
        val args = (savedInstanceState ?: intent.extras)
        val number = args?.getString(EXTRA_NUMBER) ?: "+37122222222"
        setContent {
            ActionSelector(number)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the number from the launching intent; if that intent had no extra, null is saved
        // and onCreate falls back to the default.
        outState.putString(EXTRA_NUMBER, intent.getStringExtra(EXTRA_NUMBER))
    }

    @Composable
    private fun ActionSelector(number: String = "+37122222222") {
        Theme(content = ActionSelectorContent(number, this))
    }

    /**
     * The row's label, number line and icon all come from helpers given the same target, app info
     * and context.
     */
    @Composable
    fun Item(target: Target, info: ApplicationInfo, number: String) {
        val context = LocalContext.current
        ListItem(
            modifier = Modifier.clickable {
                // A new Intent is built from the target on every click.
                startActivity(target.intent(number))
            },
            headlineContent = TargetAppLabel(target, info, context),
            supportingContent = TargetNumber(info, context, number),
            leadingContent = TargetAppIcon(target, info, context)
        )
    }

}
