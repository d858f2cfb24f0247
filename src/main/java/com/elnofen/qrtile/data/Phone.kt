/*
 * Models a scanned phone number: the number serves as title and copy text, and the main action is
 * built by Action.phoneNumberAction from the whole object.
 */
package com.elnofen.qrtile.data

import android.content.Context
import com.elnofen.qrtile.R

data class Phone(
    val number: String,
    override val rawText: String,
) : Data.Structured() {
    override protected val schema: String = "tel"
    override val icon: Int = R.drawable.ic_phone
    override val copyText: String = number
    override fun title(ctx: Context): String = number
    override fun description(ctx: Context): String = ctx.getString(R.string.tel_notif_msg)
    override fun action(ctx: Context): Action = Action.phoneNumberAction(this)
    /**
     * Three sub-actions: Action.dial and Action.addContact take the whole Phone, while
     * Action.message gets only the number.
     */
    override fun subActions(ctx: Context): Map<Int, Action> =
        mapOf(
            R.string.call to Action.dial(this),
            R.string.message to Action.message(number),
            R.string.add to Action.addContact(this)
        )
}
