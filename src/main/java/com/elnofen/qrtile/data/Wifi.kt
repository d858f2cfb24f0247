/*
 * Models a scanned Wi-Fi network: the SSID is the title, the main action is built from the whole
 * object, and the only sub-action is the inherited copy action.
 */
package com.elnofen.qrtile.data

import android.content.Context
import com.elnofen.qrtile.R

data class Wifi(
    val ssid: String,
    val password: String,
    val isHidden: Boolean = false,
    override val rawText: String,
): Data.Structured() {
    override protected val schema: String = "wifi"
    override val icon: Int = R.drawable.ic_wifi
    /**
     * The password, not the SSID, is the copy text, matching the copy_password sub-action key.
     */
    override val copyText: String = password
    override fun title(ctx: Context): String = ssid
    override fun description(ctx: Context): String = ctx.getString(R.string.wifi_notif_msg)
    override fun action(ctx: Context): Action = Action.wifi(this)
    override fun subActions(ctx: Context): Map<Int, Action> =
        mapOf(R.string.copy_password to copyAction()
        )
}
