/*
 * Represents a scanned vCard whose contents are stored at a file URI; its main action opens that
 * file for saving as a contact, it offers no sub-actions, and copying yields the title instead of
 * rawText.
 */
package com.elnofen.qrtile.data

import android.content.Context
import android.net.Uri
import com.elnofen.qrtile.R

data class Contact(val file: Uri, val title: String, override val rawText: String): Data.Structured() {
    override val schema = "begin:vcard"
    override fun action(ctx: Context): Action {
        return Action.saveVCard(this)
    }
    override fun subActions(ctx: Context): Map<Int, Action> = emptyMap()

    override val icon: Int
        get() = R.drawable.ic_person

    override fun title(ctx: Context): String {
        return title
    }

    override fun description(ctx: Context): String {
        return ctx.getString(R.string.vcard_notif_msg)
    }

    override val copyText: String
        get() = title


}
