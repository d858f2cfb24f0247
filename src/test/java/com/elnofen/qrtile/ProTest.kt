package com.elnofen.qrtile

import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elnofen.qrtile.settings.PreferenceStore
import com.limurse.iap.DataWrappers
import com.limurse.iap.IapConnector
import com.limurse.iap.SubscriptionServiceListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Upgrade dialog, subscribing, and the settings sheet. */
@RunWith(RobolectricTestRunner::class)
class ProTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closing = Host.Closing()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * A free user shows a "Pro" badge; a paid user shows none, so for paid the wait ends at once.
     */
    private fun start(paid: Boolean = false): ActivityScenario<QrDialog> = Host.start(paid, welcomed = true).also { compose.until { compose.shows("Pro") || paid } }

    @Test
    fun lockedFeaturesOpenTheUpgradeDialogAndSubscribingStaysUnpaid() {
        val failed = mutableListOf<String>()
        IapConnector.resetForTest()
        start()
        // Collects the product id of each failed purchase; under test the purchase fails, so the
        // user stays free.
        IapConnector(app, listOf("pro_sub"), listOf(), "", false, listOf()).addSubscriptionListener(object : SubscriptionServiceListener {
            override fun onPricesUpdated(iapKeyPrices: Map<String, List<DataWrappers.ProductDetails>>) {}
            override fun onSubscriptionPurchased(purchaseInfo: DataWrappers.PurchaseInfo) {}
            override fun onSubscriptionRestored(purchaseInfo: DataWrappers.PurchaseInfo) {}
            override fun onPurchaseFailed(purchaseInfo: DataWrappers.PurchaseInfo?, billingResponseCode: Int?) {
                failed += purchaseInfo!!.sku
            }
        })
        // One badge for each locked top button.
        assertEquals(2, compose.onAllNodesWithText("Pro").fetchSemanticsNodes().size)

        // The first top button is locked for a free user, so it opens the upgrade dialog.
        compose.topButtons()[0].performClick()
        compose.until { compose.shows("QR Tile PRO") }
        compose.onNodeWithText("May be later").performClick()
        compose.until { !compose.shows("QR Tile PRO") }

        compose.topButtons()[1].performClick()
        compose.until { compose.shows("Get PRO") }
        compose.onNodeWithText("Get PRO").performClick()
        compose.until { !compose.shows("QR Tile PRO") }
        // The purchase of "pro_sub" was tried and failed exactly once.
        assertEquals(listOf("pro_sub"), failed)
        // Still two badges: the failed purchase left the user free.
        assertEquals(2, compose.onAllNodesWithText("Pro").fetchSemanticsNodes().size)
    }

    @Test
    fun withoutProPinchAndTheHistorySwitchLeadToTheUpgradeDialog() {
        val dialog = start().activity()
        // The same outward pinch as in PaidTest; here it must bring up the PRO notice.
        compose.onAllNodes(isRoot())[0].performTouchInput {
            val at = Offset(centerX, height / 4f)
            pinch(at - Offset(10f, 0f), at - Offset(150f, 0f), at + Offset(10f, 0f), at + Offset(150f, 0f))
        }
        compose.until { compose.shows("Flash and zoom are PRO features") }
        compose.onNodeWithText("Subscribe").performClick()
        compose.until { compose.shows("Get PRO") }
        compose.onNodeWithText("May be later").performClick()

        // History is kept only for Pro: switched on without it, a scan is not saved.
        dialog.vm.historyToggled(true)
        compose.until { setting(PreferenceStore.PREF_HISTORY_TOGGLE) == true }
        dialog.vm.onMatch("hello")
        compose.until { dialog.vm.matches.value.isNotEmpty() }
        // Null rather than empty: no history list was ever written.
        assertEquals(null, setting(PreferenceStore.PREF_HISTORY))

        // A free user with history on has three top buttons; the third opens settings.
        compose.topButtons()[2].performClick()
        compose.until { compose.shows("Enable history") }
        // The third switch is history; without Pro it opens the upgrade dialog and the stored
        // switch is set back to off.
        compose.onAllNodes(isToggleable())[2].performClick()
        compose.until { compose.shows("Get PRO") }
        compose.until { setting(PreferenceStore.PREF_HISTORY_TOGGLE) == false }
    }

    @Test
    fun settingsAreStoredAndReadBackAfterARestart() {
        // Granted so the notification setting can be on, as waited for below.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val scenario = start()
        compose.topButtons()[2].performClick()
        compose.until { compose.shows("Open automatically") }
        compose.until { setting(PreferenceStore.PREF_NOTIFICATIONS) == true }
        // The first switch is auto-open.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.until { setting(PreferenceStore.PREF_AUTO_OPEN) == true }
        // Turning auto-open on stores notifications as off.
        assertEquals(false, setting(PreferenceStore.PREF_NOTIFICATIONS))
        assertTrue(!compose.shows("Manage subscription"))

        // A fresh launch shows the switch is read back from the store and not kept in memory.
        scenario.close()
        Host.launch()
        compose.until { compose.shows("Pro") }
        compose.topButtons()[2].performClick()
        compose.until { compose.shows("Open automatically") }
        compose.onAllNodes(isToggleable())[0].assertIsOn()
    }

    @Test
    fun proUserManagesTheSubscriptionFromSettings() {
        start(paid = true)
        compose.until { compose.topButtons().fetchSemanticsNodes().size == 2 }
        compose.topButtons()[1].performClick()
        compose.until { compose.shows("Manage subscription") }
        startedActivities()
        compose.onNodeWithText("Manage").performClick()
        val store = startedActivities().single()
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The manage link carries the subscription's product id and the app's package.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=pro_sub&package=com.elnofen.qrtile", store.dataString)
    }
}
