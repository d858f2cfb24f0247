/*
 * Wraps an in-app billing connector for the one subscription key "pro_sub" and turns its listener
 * callbacks into a Flow of whether that subscription is bought. The connector is built lazily,
 * when isPurchased is first collected or subscribe is first called. Each collection of isPurchased
 * adds its own listener and removes it when collection stops, so purchase results started by
 * subscribe reach only active collectors.
 */
package com.elnofen.qrtile.repo

import android.app.Activity
import android.content.Context
import android.util.Log
import com.limurse.iap.DataWrappers
import com.limurse.iap.IapConnector
import com.limurse.iap.SubscriptionServiceListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import org.koin.core.annotation.Factory

/**
 * Koin's Factory makes a new instance per injection, so each instance builds its own connector.
 */
@Factory
class ProRepo(context: Context) {

    /**
     * Created on first access only, so nothing connects until events is collected or subscribe
     * runs.
     */
    private val iapConnector: IapConnector by lazy {
        Log.d("IAP", "Creating connector")
        IapConnector(
            context = context,
            subscriptionKeys = listOf("pro_sub"),
            nonConsumableKeys = listOf(),
            key = "YOUR_BASE64_LICENSE_KEY",
            enableLogging = true,
            consumableKeys = listOf(),
        )
    }

    sealed class ProEvent {
        object Init: ProEvent()
        object Pending: ProEvent()
        object Purchased: ProEvent()
    }

    /**
     * Cold flow: each collector runs this block again and registers a separate listener.
     */
    private val events: Flow<ProEvent> = callbackFlow {
        Log.d("IAP", "Adding listener")
        val listener: SubscriptionServiceListener = object : SubscriptionServiceListener {
            override fun onPricesUpdated(iapKeyPrices: Map<String, List<DataWrappers.ProductDetails>>) {
                Log.d("IAP", "Prices: $iapKeyPrices")
                trySend(ProEvent.Init)
            }

            override fun onSubscriptionPurchased(purchaseInfo: DataWrappers.PurchaseInfo) {
                Log.d("IAP", "Purchased: $purchaseInfo")

                // Other keys are ignored; state 1 emits Purchased, state 2 emits Pending, and any
                // other state emits nothing.
                if (purchaseInfo.sku == "pro_sub") {
                    if (purchaseInfo.purchaseState == 1) {
                        trySend(ProEvent.Purchased)
                    }
                    if (purchaseInfo.purchaseState == 2) {
                        trySend(ProEvent.Pending)
                    }
                }
            }

            // Restores follow the same rules, so an earlier subscription also yields true.
            override fun onSubscriptionRestored(purchaseInfo: DataWrappers.PurchaseInfo) {
                Log.d("IAP", "Restored: $purchaseInfo")
                if (purchaseInfo.sku == "pro_sub") {
                    if (purchaseInfo.purchaseState == 1) {
                        trySend(ProEvent.Purchased)
                    }
                    if (purchaseInfo.purchaseState == 2) {
                        trySend(ProEvent.Pending)
                    }
                }
            }

            // Failures emit nothing, so collectors keep the last value they saw.
            override fun onPurchaseFailed(purchaseInfo: DataWrappers.PurchaseInfo?, billingResponseCode: Int?) {
                Log.d("IAP", "Failed: $purchaseInfo, response: $billingResponseCode")
            }
        }
        iapConnector.addSubscriptionListener(listener)
        // Suspends until the collector cancels, then unregisters the listener so the connector
        // keeps no stale callback.
        awaitClose {
            Log.d("IAP", "Removing listener")
            iapConnector.removeSubscriptionListener(listener)
        }
    }.onEach {
        Log.d("IAP", "EVENT: $it")
    }

    /**
     * Init and Pending both map to false, and nothing is emitted before the first callback.
     */
    val isPurchased: Flow<Boolean> = events.map {
        it == ProEvent.Purchased
    }

    /**
     * The outcome arrives only through listeners of active isPurchased collectors, not as a return
     * value.
     */
    fun subscribe(activity: Activity) {
        iapConnector.subscribe(activity, "pro_sub")
    }

}
