/*
 * A sealed family of cryptocurrency payment records that plug into Data.Structured. The base class
 * turns the shared address, amount and uri into notification text, a title, an open-with action
 * and a copy-address sub-action. Each subclass only fixes its ticker symbol, icon and schema.
 */
package com.elnofen.qrtile.data

import android.content.Context
import com.elnofen.qrtile.R

sealed class Crypto : Data.Structured() {
    abstract val address: String
    abstract val uri: String
    abstract val amount: Double
    /**
     * Only used to build the description text; e.g. Bitcoin with amount 1.0 passes "1.0 BTC" into
     * the formatted string.
     */
    protected abstract val symbol: String

    /**
     * Copying gives just the address, never the full uri or rawText.
     */
    override val copyText: String
        get() = address

    override fun description(ctx: Context) = ctx.getString(R.string.crypto_notif_msg, "$amount $symbol")
    override fun title(ctx: Context) = address
    /**
     * Opening uses the full uri, not the bare address.
     */
    override fun action(ctx: Context): Action = Action.openWith(uri)
    override fun subActions(ctx: Context): Map<Int, Action> = mapOf(R.string.copy_address to Action.copyText(address))

    /**
     * The constructor values come from the caller as given; the subclass adds only constant
     * symbol, icon and schema.
     */
    data class Bitcoin(override val address: String, override val amount: Double, override val uri: String, override val rawText: String) : Crypto() {
        override val symbol = "BTC"
        override val icon = R.drawable.ic_btc
        override val schema = "bitcoin"
    }

    data class Ethereum(override val address: String, override val amount: Double, override val uri: String, override val rawText: String) : Crypto() {
        override val symbol = "ETH"
        override val icon = R.drawable.eth
        override val schema = "ethereum"

    }

    data class BitcoinCash(override val address: String, override val amount: Double, override val uri: String, override val rawText: String) : Crypto() {
        override val symbol = "BCH"
        override val icon = R.drawable.ic_btc // TODO: change the image
        override val schema = "bitcoincash"
    }

    data class Litecoin(override val address: String, override val amount: Double, override val uri: String, override val rawText: String) : Crypto() {
        override val symbol = "LTC"
        override val icon = R.drawable.ltc
        override val schema = "litecoin"

    }

    data class Dash(override val address: String, override val amount: Double, override val uri: String, override val rawText: String) : Crypto() {
        override val symbol = "DASH"
        override val icon = R.drawable.dash
        override val schema = "dash"

    }
}
