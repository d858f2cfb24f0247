/*
 * Turns the raw text of a scanned code into a typed value that knows its icon, title, description,
 * main action and extra actions. makeData picks the subclass from the lowercased URI scheme,
 * parsing mailto, tel, smsto, WIFI and crypto payment forms by hand. Text starting with a vCard
 * header is written to a file under the app's files directory and handed on as a FileProvider URI.
 * Anything unmatched becomes Text.
 */
package com.elnofen.qrtile.data

import android.content.Context
import android.util.Log
import androidx.core.content.FileProvider
import androidx.core.net.MailTo
import androidx.core.net.toUri
import com.elnofen.qrtile.R
import com.elnofen.qrtile.util.unescapeWifi
import ezvcard.Ezvcard
import java.io.File

sealed class Data {
    abstract val rawText: String

    abstract val icon: Int

    abstract val copyText: String

    abstract fun action(ctx: Context): Action

    abstract fun description(ctx: Context): String

    /**
     * Extra actions are keyed by a string resource id, as R.string.copy is used by subclasses.
     */
    abstract fun subActions(ctx: Context): Map<Int, Action>

    abstract fun title(ctx: Context): String

    /**
     * Built from copyText, so each subclass decides what gets copied.
     */
    fun copyAction() = Action.copyText(copyText)

    data class Text(
        val text: String,
        override val rawText: String
    ) : Data() {
        override val icon = R.drawable.ic_text
        override val copyText = text

        override fun action(ctx: Context): Action = Action.shareText(text)

        override fun subActions(ctx: Context): Map<Int, Action> = mapOf(
            R.string.copy to copyAction()
        )

        override fun title(ctx: Context) = text

        override fun description(ctx: Context) = ctx.getString(R.string.text_notif_msg)
    }

    /**
     * Parent of the kinds tied to a URI scheme; schema is protected, so only subclasses read it.
     */
    sealed class Structured : Data() {
        protected abstract val schema: String
    }

    companion object {
        // Fields of a WIFI: code end at a semicolon that no backslash escapes.
        private val unescapedSemicolon = Regex("""(?<!\\);""")

        fun makeData(context: Context, rawText: String): Data {
            Log.d("URI", rawText)
            val uri = rawText.toUri()
            return when (uri.scheme?.lowercase()) {
                "http" -> Link.Http(uri.toString(), rawText)
                "https" -> Link.Https(uri.toString(), rawText)
                "mailto" -> {
                    val email = MailTo.parse(rawText)
                    // A mailto with no recipient makes the !! throw.
                    Email(email.to!!, email.subject, email.body, rawText)
                }
                "tel" -> Phone(rawText.replace("tel:", "", true), rawText)
                "smsto" -> {
                    // With limit 3, colons inside the message survive: "smsto:123:hi:you" gives
                    // number "123" and text "hi:you", and "smsto:123" gives a null text.
                    val parts = rawText.split(*charArrayOf(':'), limit = 3)
                    Message(parts[1], parts.getOrNull(2), rawText)
                }
                "wifi" -> {
                    // The first five characters are dropped whatever their case, and each field is
                    // split at its first colon only. "WIFI:S:Home;P:a\;b;;" gives S=Home and P
                    // from "a\;b", while the empty pieces have no colon and are filtered out. A
                    // repeated key keeps its last value.
                    val params = rawText.drop("WIFI:".length).split(unescapedSemicolon)
                        .map { it.split(*charArrayOf(':'), limit = 2) }
                        .filter { it.size == 2 }
                        .associate { it.take(2).let { it[0] to unescapeWifi(it[1]) } }

                    // A missing S throws. A missing P becomes an empty password, and the network
                    // counts as hidden only when H is exactly "1".
                    Wifi(params["S"]!!, params["P"] ?: "", params["H"] == "1", rawText)
                }
                "bitcoin", "ethereum", "bitcoincash", "litecoin", "dash" -> {
                    // "scheme:" becomes "scheme://" so that the address is parsed as the host
                    val cryptoURI = rawText.replace("${uri.scheme}:", "${uri.scheme}://", true).toUri()
                    val address = cryptoURI.host!!
                    val amount = cryptoURI.getQueryParameter("amount")?.toDoubleOrNull() ?: 0.0

                    when (uri.scheme?.lowercase()) {
                        "bitcoin" -> Crypto.Bitcoin(address, amount, uri.toString(), rawText)
                        "ethereum" -> Crypto.Ethereum(address, amount, uri.toString(), rawText)
                        "litecoin" -> Crypto.Litecoin(address, amount, uri.toString(), rawText)
                        "dash" -> Crypto.Dash(address, amount, uri.toString(), rawText)
                        "bitcoincash" -> Crypto.BitcoinCash(address, amount, uri.toString(), rawText)
                        else -> Text(uri.toString(), rawText)
                    }
                }
                else -> {
                    // A vCard parses with the scheme "begin", so it can only be caught here by its
                    // prefix.
                    if (rawText.startsWith("BEGIN:VCARD", ignoreCase = true)) {
                        val vcardsDir = File(context.filesDir, "vcards").apply { mkdir() }
                        // Falls back to "contact" when there is no card or no formatted name.
                        val name = Ezvcard.parse(rawText).first()?.formattedName?.value ?: "contact"
                        // Only the last path segment of the name is used, so the file sits
                        // directly in vcards. A second contact with the same name overwrites the
                        // first.
                        File(vcardsDir, File(name).name).writeText(rawText)
                        // getUriForFile throws unless this authority matches a FileProvider whose
                        // paths cover the vcards directory.
                        val uri = FileProvider.getUriForFile(context, "com.elnofen.qrtile", File(vcardsDir, File(name).name))
                        Contact(uri, name, rawText)
                    } else {
                        Text(uri.toString(), rawText)
                    }
                }
            }
        }
    }
}
