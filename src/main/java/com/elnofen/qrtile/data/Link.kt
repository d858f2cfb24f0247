/*
 * Gives http and https links the same behaviour: open as the main action, share as the extra
 * action, and the link itself as title and copied text. The two data classes differ only in their
 * schema.
 */
package com.elnofen.qrtile.data

import android.content.Context
import com.elnofen.qrtile.R

sealed class Link : Data.Structured() {
    abstract val link: String
    override val icon = R.drawable.ic_link
    /**
     * This is a getter, not an initializer, because link is set by the subclass constructor. An
     * initializer here would run first and read null.
     */
    override val copyText: String get() = link

    override fun title(ctx: Context) = link

    override fun description(ctx: Context) = ctx.getString(R.string.notif_msg)

    override fun action(ctx: Context) = Action.openWith(link)

    override fun subActions(ctx: Context): Map<Int, Action> = mapOf(
        R.string.share to Action.shareText(link)
    )

    data class Http(
        override val link: String,
        override val rawText: String,
    ) : Link() {
        override val schema = "http"
    }

    data class Https(
        override val link: String,
        override val rawText: String
    ) : Link() {
        override val schema = "https"
    }
}
