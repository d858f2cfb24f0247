package com.elnofen.qrtile

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elnofen.qrtile.data.Contact
import com.elnofen.qrtile.data.Crypto
import com.elnofen.qrtile.data.Data
import com.elnofen.qrtile.data.Email
import com.elnofen.qrtile.data.Link
import com.elnofen.qrtile.data.Message
import com.elnofen.qrtile.data.Phone
import com.elnofen.qrtile.data.Wifi
import com.elnofen.qrtile.util.parseWifiString
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun data(raw: String) = Data.makeData(context, raw)

    @Test
    fun eachKindOfCodeBecomesItsClass() {
        assertEquals(Link.Http("http://a.example/x", "http://a.example/x"), data("http://a.example/x"))
        assertEquals(Link.Https("https://a.example", "https://a.example"), data("https://a.example"))
        assertEquals(Email("me@a.example", "Hi", "Yo", "mailto:me@a.example?subject=Hi&body=Yo"), data("mailto:me@a.example?subject=Hi&body=Yo"))
        assertEquals(Phone("+37120000000", "tel:+37120000000"), data("tel:+37120000000"))
        assertEquals(Message("+37120000000", "Hello", "smsto:+37120000000:Hello"), data("smsto:+37120000000:Hello"))
        assertEquals(Message("+37120000000", null, "SMSTO:+37120000000"), data("SMSTO:+37120000000"))
        assertEquals(Message("+37120000000", "Meet at 10:30", "smsto:+37120000000:Meet at 10:30"), data("smsto:+37120000000:Meet at 10:30"))
        assertEquals(Wifi("Home", "secret123", true, "WIFI:T:WPA;S:Home;P:secret123;H:1;;"), data("WIFI:T:WPA;S:Home;P:secret123;H:1;;"))
        assertEquals(Wifi("Cafe", "", false, "WIFI:S:Cafe;;"), data("WIFI:S:Cafe;;"))
        assertEquals(Crypto.Bitcoin("1BoatSLRHtKNngkdXEeobR76b53LETtpyT", 0.5, "bitcoin:1BoatSLRHtKNngkdXEeobR76b53LETtpyT?amount=0.5", "bitcoin:1BoatSLRHtKNngkdXEeobR76b53LETtpyT?amount=0.5"),
            data("bitcoin:1BoatSLRHtKNngkdXEeobR76b53LETtpyT?amount=0.5"))
        assertTrue(data("ethereum:0xabc") is Crypto.Ethereum)
        assertTrue(data("litecoin:Lxyz") is Crypto.Litecoin)
        assertTrue(data("dash:Xabc") is Crypto.Dash)
        assertTrue(data("bitcoincash:qabc") is Crypto.BitcoinCash)
        assertEquals(0.0, (data("dash:Xabc") as Crypto).amount, 0.0)
        assertEquals(Data.Text("just words", "just words"), data("just words"))
    }

    @Test
    fun wifiValuesKeepTheirColonsAndEscapedCharacters() {
        assertEquals(Wifi("My:Net", "pa:ss", false, "WIFI:S:My:Net;P:pa:ss;;"), data("WIFI:S:My:Net;P:pa:ss;;"))
        val escaped = "WIFI:T:WPA;S:My\\;Net;P:pa\\:ss\\;;;"
        assertEquals(Wifi("My;Net", "pa:ss;", false, escaped), data(escaped))
        assertEquals("My;Net" to "pa:ss;", parseWifiString(escaped))
    }

    @Test
    fun titlesAndDescriptionsNameWhatWasScanned() {
        val crypto = data("bitcoin:1Boat?amount=0.5")
        assertEquals("1Boat", crypto.title(context))
        assertEquals("Tap to pay 0.5 BTC", crypto.description(context))
        assertEquals("1Boat", crypto.copyText)
        val wifi = data("WIFI:T:WPA;S:Home;P:secret123;;")
        assertEquals("Home", wifi.title(context))
        assertEquals("Tap to connect to the network", wifi.description(context))
        assertEquals("secret123", wifi.copyText)
        val phone = data("tel:+37120000000")
        assertEquals("+37120000000", phone.title(context))
        assertEquals(listOf(R.string.call, R.string.message, R.string.add), phone.subActions(context).keys.toList())
        assertEquals("Tap to open the link", data("https://a.example").description(context))
    }

    @Test
    fun vCardIsSavedForTheProvider() {
        Host.startProcess()
        val contact = data("BEGIN:VCARD\nVERSION:3.0\nFN:Jane Roe\nEND:VCARD") as Contact
        assertEquals("Jane Roe", contact.title(context))
        assertEquals("content://com.elnofen.qrtile/vcards/Jane%20Roe", contact.file.toString())
        assertTrue(File(context.filesDir, "vcards/Jane Roe").readText().contains("FN:Jane Roe"))
        // A card without a formatted name is kept under a name of its own.
        val unnamed = data("BEGIN:VCARD\nVERSION:2.1\nN:Roe;Jane\nEND:VCARD") as Contact
        assertEquals("content://com.elnofen.qrtile/vcards/contact", unnamed.file.toString())
        assertTrue(File(context.filesDir, "vcards/contact").readText().contains("N:Roe;Jane"))
    }

    @Test
    fun malformedCodesAreRefused() {
        assertThrows(NullPointerException::class.java) { data("WIFI:T:WPA;P:secret123;;") }
    }
}
