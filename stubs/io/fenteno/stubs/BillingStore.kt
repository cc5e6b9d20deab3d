// Stand-in for the platform's billing store, which can't be had here. It is available or not,
// answers a product query with a StoreProduct for each asked id in the catalogue it was given, and
// answers unpaid: it holds no purchases, and nothing outside the tests gives it one.
package io.fenteno.stubs

import io.fenteno.ext.StoreProduct

internal data class StorePurchase(val productId: String)

internal object BillingStore {

    const val TYPE = "billing store stand-in"

    var isAvailable = true
    var catalogue: Set<String> = emptySet()
    var purchases: List<StorePurchase> = emptyList()
        private set

    fun queryProducts(ids: List<String>): List<StoreProduct> =
        ids.filter { it in catalogue }.map { StoreProduct(it) }
}
