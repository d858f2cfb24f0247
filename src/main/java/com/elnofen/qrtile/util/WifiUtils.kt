/*
 * Pulls the SSID and password out of WIFI: QR text and unescapes backslash sequences. Builds WPA2
 * WifiNetworkSuggestion objects from raw text or a Wifi value. Also picks the Wi-Fi settings
 * intent by API level and reports whether suggestions are supported.
 */
package com.elnofen.qrtile.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.provider.Settings
import com.elnofen.qrtile.data.Wifi

// Extract the P: (password) and S: (SSID) fields of a WIFI: QR payload.
private val passwordRegex = Regex("""(?<=P:)((?:\\[\;,:])|(?:[^;]))+(?<!\\)(?=;)""")
/**
 * The SSID stops at an unescaped ; ? " $ [ ] + or backslash. Only \; \, \: may be escaped, and the
 * match must be followed by ; and not end in a backslash. For example S:My\;Net; gives My\;Net,
 * which unescapes to My;Net.
 */
private val ssidRegex = Regex("""(?<=S:)((?:[^\;\?\"\$\[\\\]\+])|(?:\\[\;,:]))+(?<!\\)(?=;)""")
private val escapedChar = Regex("""\\(.)""")

// A backslash-escaped character stands for itself.
fun unescapeWifi(value: String) = value.replace(escapedChar, "$1")

@Suppress("Deprecation")
@Deprecated("Use the one with Wifi param.")
fun toSuggestion(text: String): WifiNetworkSuggestion? {
    // Returns null when either the SSID or the password is missing.
    val (ssid, password) = parseWifiString(text) ?: return null
    val suggestion = WifiNetworkSuggestion.Builder()
        .setSsid(ssid)
        .setWpa2Passphrase(password)
        .build()
    return suggestion
}

/**
 * The hidden flag comes from wifi, and the passphrase is always set as WPA2.
 */
@Suppress("Deprecation")
fun toSuggestion(wifi: Wifi): WifiNetworkSuggestion {
    return WifiNetworkSuggestion.Builder()
        .setSsid(wifi.ssid)
        .setWpa2Passphrase(wifi.password)
        .setIsHiddenSsid(wifi.isHidden)
        .build()
}

fun parseWifiString(text: String): Pair<String, String>? {
    // Only the first match of each pattern is used.
    val ssid = ssidRegex.find(text)?.value?.let(::unescapeWifi)
    val password = passwordRegex.find(text)?.value?.let(::unescapeWifi)
    return if (ssid != null && password != null) ssid to password else null
}

fun Activity.openOverlayWifiSettings() {
    startActivity(overlayWifiSettingsIntent())
}

fun overlayWifiSettingsIntent(): Intent {
    // Q and newer get the Wi-Fi panel overlay, while older versions get the full settings screen.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        Intent(Settings.Panel.ACTION_WIFI)
    else @Suppress("Deprecation") Intent(Settings.ACTION_WIFI_SETTINGS)
}

/**
 * Depends only on the API level being R or newer.
 */
fun Context.wifiSuggestionsSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
