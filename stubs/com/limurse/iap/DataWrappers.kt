/*
 * Stand-in for com.limurse:iap (a Google Play billing library), which no registry here serves.
 */
package com.limurse.iap

class DataWrappers {
    class ProductDetails

    /** purchaseState: 1 purchased, 2 pending, as Play Billing counts them. */
    data class PurchaseInfo(val sku: String, val purchaseState: Int)
}
