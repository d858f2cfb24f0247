/*
 * Models a scanned SMS target: the number serves as title and copy text, the main action composes
 * a message with the optional body, and keyed sub-actions open a messenger chooser or copy.
 */
package com.elnofen.qrtile.data

import android.content.Context
import com.elnofen.qrtile.R

data class Message(
    val number: String,
    val text: String?,
    override val rawText: String,
) : Data.Structured() {
    override protected val schema: String = "smsto"
    override val copyText: String = number
    override val icon: Int = R.drawable.ic_chat
    override fun title(ctx: Context): String = number
    override fun description(ctx: Context): String = ctx.getString(R.string.msg_notif_msg)
    override fun action(ctx: Context): Action = Action.message(number, text)
    /**
     * Keys are string resource ids.
     */
    override fun subActions(ctx: Context): Map<Int, Action> =
        mapOf(
        R.string.more_msg to Action.chooseMessenger(number),
        R.string.copy_number to copyAction()
        )
}
