/*
 * Places the billing store between the SDK's plans and its backend. Store products are looked up
 * for every plan group and passed to PLYProductsManager, and the store's purchase history is sent
 * to the backend. Callers set synchronizeResultHandler or synchronizeErrorHandler before calling
 * synchronizePurchases; exactly one of them runs, if it is set, and then the callback runs.
 */
package io.fenteno.managers

import io.fenteno.ext.PLYLogger
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.stubs.Backend
import io.fenteno.stubs.BillingStore
import io.fenteno.stubs.StorePurchase

internal object PLYStoreManager {

    var synchronizeResultHandler: (() -> Unit)? = null
    var synchronizeErrorHandler: ((PLYError) -> Unit)? = null

    fun isStoreAvailable(): Boolean = BillingStore.isAvailable

    fun getStoreType(): String = BillingStore.TYPE

    // Asks the store for each group's products and hands those it knows to the products manager.
    fun updateStoreProducts(subscriptions: List<PLYPlan>, nonConsumables: List<PLYPlan>, consumables: List<PLYPlan>) {
        // Plans with no store_product_id are left out of the query; the three groups are queried
        // separately and their results are joined in group order.
        val storeProducts = listOf(subscriptions, nonConsumables, consumables).flatMap { plans ->
            BillingStore.queryProducts(plans.mapNotNull { it.store_product_id })
        }
        PLYProductsManager.updateProducts(storeProducts)
    }

    fun getHistory(): List<StorePurchase> = BillingStore.purchases

    // Sends the store's purchases to the backend, reports to the result or the error handler,
    // then calls callback.
    fun synchronizePurchases(isAutoImport: Boolean, callback: () -> Unit) {
        PLYLogger.d("Synchronizing purchases, auto import: $isAutoImport")
        // A backend failure is caught here, so the callback still runs after the error handler.
        runCatching { Backend.sendPurchases(getHistory()) }
            .onSuccess { synchronizeResultHandler?.invoke() }
            .onFailure { synchronizeErrorHandler?.invoke(PLYError(it.toString())) }
        callback()
    }
}
