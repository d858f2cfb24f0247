/*
 * Stand-in for com.limurse:iap (a Google Play billing library), which no registry here serves.
 * There is no store behind it: every subscription is unpaid. Once a listener is connected it
 * hears the prices, as from the real service, and the restored subscriptions, of which there
 * are none unless a test has called ownForTest(). subscribe() fails as unpaid.
 */
package com.limurse.iap

import android.app.Activity
import android.content.Context

@Suppress("UNUSED_PARAMETER")
class IapConnector(
    context: Context,
    private val subscriptionKeys: List<String>,
    nonConsumableKeys: List<String>,
    key: String,
    enableLogging: Boolean,
    consumableKeys: List<String>,
) {

    fun addSubscriptionListener(listener: SubscriptionServiceListener) {
        listeners += listener
        listener.onPricesUpdated(subscriptionKeys.associateWith { emptyList() })
        subscriptionKeys.filter { it in owned }.forEach {
            listener.onSubscriptionRestored(DataWrappers.PurchaseInfo(it, PURCHASED))
        }
    }

    fun removeSubscriptionListener(listener: SubscriptionServiceListener) {
        listeners -= listener
    }

    fun subscribe(activity: Activity, sku: String) {
        listeners.toList().forEach { it.onPurchaseFailed(DataWrappers.PurchaseInfo(sku, 0), BILLING_UNAVAILABLE) }
    }

    companion object {
        private const val PURCHASED = 1
        private const val BILLING_UNAVAILABLE = 3
        private val owned = mutableSetOf<String>()
        private val listeners = mutableListOf<SubscriptionServiceListener>()

        /** The only way to own a subscription here: a test's own call. */
        fun ownForTest(sku: String) {
            owned += sku
            listeners.toList().forEach { it.onSubscriptionPurchased(DataWrappers.PurchaseInfo(sku, PURCHASED)) }
        }

        /** Back to unpaid, as a new install would be. */
        fun resetForTest() {
            owned.clear()
        }
    }
}
