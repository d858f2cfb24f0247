/*
 * Holds a mailto code with its recipient, plus a subject and body that may be null. Copying yields
 * only the address, while the main action passes the whole object to sendMail.
 */
package com.elnofen.qrtile.data

import android.content.Context
import com.elnofen.qrtile.R

data class Email(
    val email: String,
    val subject: String? = null,
    val body: String? = null,
    override val rawText: String,
) : Data.Structured() {
    override val schema = "mailto"
    override val icon = R.drawable.ic_email
    override val copyText = email

    override fun action(ctx: Context) = Action.sendMail(this)

    override fun subActions(ctx: Context): Map<Int, Action> = mapOf(
        R.string.copy to copyAction()
    )

    override fun title(ctx: Context) = email

    override fun description(ctx: Context) = ctx.getString(R.string.email_notif_msg)
}
