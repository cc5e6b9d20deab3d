/*
 * Loads store details for the plans kept in PLYManager.storage, then refreshes the purchase
 * history and may start an automatic purchase import. fetchProducts lets only one fetch run at a
 * time through fetchProductsJob, sorts plans by distribution type and hands them to
 * PLYStoreManager.updateStoreProducts. updateProducts takes store results, attaches each match to
 * its plan and writes a fresh product list back to storage. autoImportIfNeeded limits imports with
 * counters and dates kept in storage, and with handler fields on PLYStoreManager that are cleared
 * on success or error.
 */
package io.fenteno.managers

import io.fenteno.common.fentenoScope
import io.fenteno.ext.DistributionType
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.StoreProduct
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import io.fenteno.storage.PLYPurchasesStorage
import io.fenteno.views.currentDate
import io.fenteno.views.intervalInSecondsSinceNow
import io.fenteno.views.toEpoch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Launches in this scope start on the Main dispatcher unless they switch, and under the
 * SupervisorJob one failing child does not cancel the others.
 */
internal object PLYProductsManager: CoroutineScope {

    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Holds the current fetch so that a later caller can join it instead of starting a second one.
     */
    var fetchProductsJob: Job? = null

    suspend fun fetchProducts() {

        // A caller that arrives during a fetch waits for it and returns without fetching again.
        if (fetchProductsJob?.isActive == true) {
            fetchProductsJob?.join()
            return
        }

        fetchProductsJob?.cancel()
        // The fetch runs in fentenoScope on Dispatchers.Default, and the join at the end makes
        // this function suspend until it finishes.
        fetchProductsJob = fentenoScope.launch(Dispatchers.Default) {

            // When the store is unavailable the job ends at once, so the caller's join returns and
            // storage stays unchanged.
            if (PLYStoreManager.isStoreAvailable() == false) { return@launch }

            // Get products from core if needed
            if (PLYManager.storage.products.isEmpty()) {
                PLYLogger.i("No products found, restarting sdk")
                // A failed re-init is only logged and the fetch goes on, so with still no products
                // all three plan lists come out empty.
                try {
                    PLYManager.init(null)
                } catch (e: Exception) {
                    PLYLogger.e("Unable to restart sdk", e)
                }
            }

            PLYLogger.d("Fetching products from Store ${PLYStoreManager.getStoreType()}")

            // Plans with a null store_product_id are dropped, and a plan of any other type lands
            // in none of the three lists.
            val subscriptionPlans = PLYManager.storage.products
                .flatMap { it.plans }
                .filter { it.type == DistributionType.RENEWING_SUBSCRIPTION || it.type == DistributionType.NON_RENEWING_SUBSCRIPTION }
                .filter { it.store_product_id != null }

            val nonConsumablePlans = PLYManager.storage.products
                .flatMap { it.plans }
                .filter { it.type == DistributionType.NON_CONSUMABLE }
                .filter { it.store_product_id != null }

            val consumablePlans = PLYManager.storage.products
                .flatMap { it.plans }
                .filter { it.type == DistributionType.CONSUMABLE }
                .filter { it.store_product_id != null }

            // A job cancelled before this point skips all store calls; fetchHistory is awaited,
            // while autoImportIfNeeded only launches its work.
            if (isActive) {
                getProductsFromStore(subscriptionPlans, nonConsumablePlans, consumablePlans)
                fetchHistory()
                handlePendingPurchases()
                autoImportIfNeeded()
            }
        }
        fetchProductsJob?.join()
    }

    internal suspend fun getProductsFromStore(
        subscriptions: List<PLYPlan>,
        nonConsumables: List<PLYPlan>,
        consumables: List<PLYPlan>,
    ) {
        coroutineScope {
            PLYStoreManager.updateStoreProducts(subscriptions, nonConsumables, consumables)
        }
    }

    /**
     * Each plan gets the first store product whose productId equals its store_product_id, or null
     * if none does; for example, a plan with id "a" and results [x with id "a"] gets x.
     */
    internal fun updateProducts(products: List<StoreProduct>) {
        val updatedProducts = mutableListOf<PLYProduct>()
        PLYManager.storage.products.forEach { product ->
            val plans = mutableListOf<PLYPlan>()
            product.plans.forEach { plan ->
                plan.storeProduct = products.firstOrNull { it.productId() == plan.store_product_id }
                plans.add(plan)
            }
            // Plan objects are changed in place, while each product is copied with the new plan
            // list.
            updatedProducts.add(product.copy(plans = plans))
        }

        PLYManager.storage.products = updatedProducts

        if (hasStoreProducts()) {
            PLYLogger.d("Products available to purchase")
        } else {
            PLYLogger.d("Products setup from ${PLYStoreManager.getStoreType()} failed")
        }
    }

    internal suspend fun fetchHistory() {
        // Replaces the stored purchases with the full history the store returns.
        PLYPurchasesStorage.set(PLYStoreManager.getHistory().toList())
        PLYLogger.d("User purchase history fetched with ${PLYPurchasesStorage.purchases.size} items found")
    }


    private fun fetchPurchases() = launch(Dispatchers.Default) {
    }


    internal fun handlePendingPurchases() = launch(Dispatchers.Default) {
    }


    internal fun autoImportIfNeeded() = launch(Dispatchers.Default) {
        if (PLYManager.storage.configuration.autoImport && !PLYManager.storage.autoImportDone) {

            // If we have exceeded the retry count, we stop
            if (PLYManager.storage.autoImportRetryCount > PLYManager.storage.configuration.autoImportRetryCount) {
                return@launch
            }

            // Time interval since last auto import try
            val intervalSinceLastRetry = PLYManager.storage.autoImportRetryDate
                ?.toEpoch()
                ?.let { intervalInSecondsSinceNow(it) }

            // With a threshold of 3600 and a result of 600, the import is skipped this time.
            if (intervalSinceLastRetry != null && intervalSinceLastRetry < PLYManager.storage.configuration.autoImportRetryTimeThreshold) {
                return@launch
            }

            // Count and date are set before syncing, so a failed attempt still counts against both
            // limits.
            PLYManager.storage.autoImportRetryCount += 1
            PLYManager.storage.autoImportRetryDate = currentDate
            // On success the import is marked done and both handlers are cleared, so later syncs
            // do not trigger this again.
            PLYStoreManager.synchronizeResultHandler = {
                PLYManager.storage.autoImportDone = true
                PLYStoreManager.synchronizeResultHandler = null
                PLYStoreManager.synchronizeErrorHandler = null
            }
            PLYStoreManager.synchronizeErrorHandler = this@PLYProductsManager::autoImportError
            PLYStoreManager.synchronizePurchases(true) { }
        }
    }

    internal fun autoImportError(error: PLYError) {
        // The count shown is this attempt's number; autoImportDone stays false, so a later call
        // may try again within the limits.
        PLYLogger.i("Unable to auto import purchases during ${PLYManager.storage.autoImportRetryCount} try", error)
        PLYStoreManager.synchronizeResultHandler = null
        PLYStoreManager.synchronizeErrorHandler = null
    }

    fun hasStoreProducts(): Boolean {
        return PLYManager.storage.products
            .flatMap { it.plans }
            .any { it.storeProduct != null }
    }

    /**
     * Searches plans in storage order and returns the first match, or null when none has this id.
     */
    fun getPlanFromStoreProductId(id: String): PLYPlan? {
        return PLYManager.storage.products
            .flatMap { it.plans }
            .firstOrNull { it.store_product_id == id }
    }
}
