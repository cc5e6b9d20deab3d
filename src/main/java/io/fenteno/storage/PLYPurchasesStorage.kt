/*
 * Keeps the last purchase list; only set can replace it from outside.
 */
package io.fenteno.storage

import io.fenteno.stubs.StorePurchase

internal object PLYPurchasesStorage {

    var purchases: List<StorePurchase> = emptyList()
        private set

    fun set(list: List<StorePurchase>) {
        purchases = list
    }
}
