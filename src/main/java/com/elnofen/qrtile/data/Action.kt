/*
 * Models what can be done with a scanned code as an Intent plus an optional notification icon
 * resource, which becomes a PendingIntent only when toPendingIntent is called on API 31 or later.
 * The two subclasses differ only in whether that PendingIntent sends a broadcast or starts an
 * activity. The companion factories each build one Intent for one kind of scanned data (phone,
 * SMS, mail, vCard, Wi-Fi, URI or text), and every shown factory wraps it as an ActivityAction.
 */
package com.elnofen.qrtile.data

import android.app.PendingIntent
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import com.elnofen.qrtile.R
import com.elnofen.qrtile.util.overlayWifiSettingsIntent
import com.elnofen.qrtile.util.toSuggestion
import kotlin.random.Random

/**
 * An action to apply to scanned code.
 */
sealed class Action {
    /**
     * Resource id for icon displayed in the notification.
     */
    abstract val iconRes: Int?
    /**
     * Resolve action to pending intent.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    abstract fun toPendingIntent(ctx: Context): PendingIntent

    data class BroadcastAction(val intent: Intent, override val iconRes: Int?): Action() {
        @RequiresApi(Build.VERSION_CODES.S)
        override fun toPendingIntent(ctx: Context): PendingIntent {
            // A random request code keeps two actions whose intents compare equal under
            // filterEquals (extras are ignored there) from usually sharing one PendingIntent,
            // where FLAG_UPDATE_CURRENT would overwrite the earlier one's extras; FLAG_IMMUTABLE
            // states the mutability that API 31 requires.
            return PendingIntent.getBroadcast(
                ctx, Random.nextInt(),
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    data class ActivityAction(val intent: Intent, override val iconRes: Int?): Action() {
        @RequiresApi(Build.VERSION_CODES.S)
        override fun toPendingIntent(ctx: Context): PendingIntent {
            // Same request-code and flag handling as the broadcast variant, but the PendingIntent
            // starts an activity.
            return PendingIntent.getActivity(
                ctx, Random.nextInt(),
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    companion object {

        private fun activityAction(intent: Intent, iconRes: Int) = ActivityAction(intent, iconRes)

        private fun broadcastAction(intent: Intent, iconRes: Int) = BroadcastAction(intent, iconRes)

        /**
         * The text travels in the "text" extra, and an explicit component inside this package
         * picks the target instead of intent resolution.
         */
        fun copyText(text: String): ActivityAction {
            val copyIntent = Intent("copy").apply {
                putExtra("text", text)
                setComponent(ComponentName("com.elnofen.qrtile", "com.elnofen.qrtile.NotificationReceiver"))

            }
            return activityAction(copyIntent, R.drawable.ic_copy)

        }

        /**
         * ACTION_DIAL only opens the dialer with the number filled in and places no call; a number
         * "+123" becomes the URI "tel:+123".
         */
        fun dial(tel: Phone): ActivityAction {
            val phoneIntent = Intent(Intent.ACTION_DIAL).apply {
                data = "tel:${tel.number}".toUri()
            }

            return activityAction(phoneIntent, R.drawable.ic_phone)
        }

        /**
         * Wrapping the sms: intent in a chooser makes the user pick a messaging app each time
         * instead of falling through to a default.
         */
        fun chooseMessenger(tel: String): ActivityAction {
            val sendToIntent =
                Intent(Intent.ACTION_VIEW, "sms:${tel}".toUri())

            val chooserIntent = Intent.createChooser(sendToIntent, "")

            return activityAction(chooserIntent, R.drawable.ic_chat)
        }

        fun message(tel: String, body: String? = null): ActivityAction {
            val sendToIntent =
                Intent(Intent.ACTION_SENDTO).apply {
                    data = "sms:${tel}".toUri()
                    // The sms_body extra is added only when a body was given, so a null body
                    // leaves the message empty.
                    body?.let { putExtra("sms_body", body) }
                }

            return activityAction(sendToIntent, R.drawable.ic_chat)
        }

        fun phoneNumberAction(tel: Phone): ActivityAction {
            // The sms: data and the "number" extra are kept, but the explicit component routes
            // them to this app's activity rather than to a messaging app.
            val numberIntent = Intent(Intent.ACTION_SENDTO, "sms:${tel.number}".toUri()).apply {
                putExtras(bundleOf("number" to tel.number))
                setComponent(ComponentName("com.elnofen.qrtile", "com.elnofen.qrtile.PhoneNumberContextActivity"))
            }

            return activityAction(numberIntent, R.drawable.ic_open)
        }

        fun addContact(tel: Phone): ActivityAction {
            // The Insert action with the raw-contact MIME type opens the system contact editor
            // with the phone field filled in.
            val intent = Intent(ContactsContract.Intents.Insert.ACTION)
            intent.type = ContactsContract.RawContacts.CONTENT_TYPE
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, tel.number)

            return activityAction(intent, R.drawable.ic_person)
        }

        fun saveVCard(contact: Contact): ActivityAction {
            val saveIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(contact.file, "text/vcard")
                // Putting the URI into ClipData lets the read and write grant flags apply to it
                // when the intent is delivered, so the receiving app can open the file.
                clipData = ClipData.newRawUri("", contact.file)
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            }

            return activityAction(saveIntent, R.drawable.ic_person)
        }

        fun openWith(uri: String): ActivityAction {
            val openIntent = Intent(Intent.ACTION_VIEW, uri.toUri())
            // setFlags replaces any flags already on the intent with NEW_TASK alone.
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return activityAction(openIntent, R.drawable.ic_open)
        }

        fun sendMail(mail: Email): ActivityAction {
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                // A bare mailto: with no address limits matches to email apps; the recipient goes
                // in EXTRA_EMAIL as a one-element array.
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(mail.email))
                putExtra(Intent.EXTRA_SUBJECT, mail.subject)
                putExtra(Intent.EXTRA_TEXT, mail.body)
            }
            return activityAction(intent, R.drawable.ic_email)
        }

        /**
         * On API 30 and later the network is offered as a one-element suggestion list to the
         * system add-networks screen; older versions fall back to overlayWifiSettingsIntent.
         */
        fun wifi(wifi: Wifi) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val suggestion = toSuggestion(wifi)
                val intent = Intent(Settings.ACTION_WIFI_ADD_NETWORKS).apply {
                    putExtras(bundleOf(Settings.EXTRA_WIFI_NETWORK_LIST to listOf(suggestion)))
                }
                activityAction(intent, R.drawable.ic_wifi)
            } else {
                activityAction(overlayWifiSettingsIntent(), R.drawable.ic_wifi)

            }

        fun shareText(text: String): ActivityAction {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
            val chooser = Intent.createChooser(shareIntent, "Share text via")
            return activityAction(chooser, R.drawable.ic_share)
        }

    }
}
