/*
 * Tests PLYProductsManager through the shared PLYManager.storage and the Backend and BillingStore
 * objects. Fetching attaches store products to plans by id and saves the store's purchase history,
 * and nothing changes while the store is unavailable. An empty product list triggers an SDK
 * restart whose failure is logged and passed over, and a second fetch waits for one already
 * running. Auto-import tries only within its count and time limits. Because storage and those
 * objects are singletons, reset puts every one of them back before each test, including the
 * running fetch job.
 */
package io.fenteno.managers

import io.fenteno.ext.DistributionType.CONSUMABLE
import io.fenteno.ext.DistributionType.NON_CONSUMABLE
import io.fenteno.ext.DistributionType.NON_RENEWING_SUBSCRIPTION
import io.fenteno.ext.DistributionType.RENEWING_SUBSCRIPTION
import io.fenteno.ext.StoreProduct
import io.fenteno.models.PLYConfiguration
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import io.fenteno.storage.PLYPurchasesStorage
import io.fenteno.stubs.Backend
import io.fenteno.stubs.BillingStore
import io.fenteno.stubs.StorePurchase
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PLYProductsManagerTest {

    private val storage = PLYManager.storage

    /**
     * fetchProducts suspends, so the tests block on it.
     */
    private fun fetch() = runBlocking { PLYProductsManager.fetchProducts() }

    private fun storeProducts() = storage.products.flatMap { it.plans }.map { it.storeProduct?.productId() }

    /**
     * Turns auto-import on with at most 3 tries spaced 60 s apart. A null secondsSinceLastTry
     * means there was no earlier try; otherwise the last try was that many seconds ago. The
     * returned job is joined so that results are checked after it ends.
     */
    private fun autoImport(secondsSinceLastTry: Long?) {
        storage.configuration = PLYConfiguration(true, 3, 60)
        storage.autoImportRetryDate = secondsSinceLastTry?.let { Date(System.currentTimeMillis() - it * 1000) }
        runBlocking { PLYProductsManager.autoImportIfNeeded().join() }
    }

    // Gives the store a purchase: only the tests may.
    private fun paid(vararg purchases: StorePurchase) {
        // purchases has a private setter, so reflection sets the object's static backing field,
        // hence the null receiver.
        BillingStore::class.java.getDeclaredField("purchases").apply { isAccessible = true }.set(null, purchases.toList())
    }

    @Before
    fun reset() {
        storage.products = emptyList()
        storage.configuration = PLYConfiguration(false, 3, 60)
        storage.autoImportDone = false
        storage.autoImportRetryCount = 0
        BillingStore.isAvailable = true
        BillingStore.catalogue = setOf("monthly", "pass", "lifetime", "coins")
        paid()
        Backend.isReachable = true
        Backend.products = listOf(PLYProduct(listOf(PLYPlan(CONSUMABLE, "coins"))))
        PLYPurchasesStorage.set(emptyList())
        // Clears the job so that no test waits on a fetch left over from another.
        PLYProductsManager.fetchProductsJob = null
    }

    @Test
    fun fetchSetsStoreProductsOnPlansByIdAndSavesHistory() {
        // Plans with a null or unknown id end up with no store product; the rest get the store
        // product whose id matches.
        storage.products = listOf(
            PLYProduct(listOf(PLYPlan(RENEWING_SUBSCRIPTION, "monthly"), PLYPlan(NON_RENEWING_SUBSCRIPTION, "pass"))),
            PLYProduct(listOf(PLYPlan(NON_CONSUMABLE, "lifetime"), PLYPlan(CONSUMABLE, "coins"),
                PLYPlan(CONSUMABLE, null), PLYPlan(CONSUMABLE, "unknown"))))
        paid(StorePurchase("lifetime"))
        fetch()
        assertEquals(listOf("monthly", "pass", "lifetime", "coins", null, null), storeProducts())
        assertEquals(listOf(StorePurchase("lifetime")), PLYPurchasesStorage.purchases)
        assertEquals(storage.products[0].plans[1], PLYProductsManager.getPlanFromStoreProductId("pass"))
        // The "unknown" plan exists but has no store product; the safe call would also pass if no
        // plan were found.
        assertNull(PLYProductsManager.getPlanFromStoreProductId("unknown")?.storeProduct)
    }

    @Test
    fun fetchWithTheStoreUnavailableChangesNothing() {
        // With the store unavailable, neither the products nor the history change, even though a
        // purchase exists and storage is empty.
        BillingStore.isAvailable = false
        paid(StorePurchase("lifetime"))
        fetch()
        assertEquals(listOf(emptyList<Any>(), emptyList()), listOf(storage.products, PLYPurchasesStorage.purchases))
    }

    @Test
    fun fetchWithoutProductsRestartsTheSdkAndGoesOnWhenThatFails() {
        // Storage starts empty, so this fetch restarts the SDK, which loads the coins plan from
        // Backend, and then attaches its store product.
        fetch()
        assertEquals(listOf("coins"), storeProducts())
        assertTrue(PLYProductsManager.hasStoreProducts())

        // Empty again with the backend down: the failed restart is logged, and the store fetch
        // still runs and logs its failure.
        storage.products = emptyList()
        Backend.isReachable = false
        ShadowLog.clear()
        fetch()
        // Only the first four messages under the tag are compared, in order.
        assertEquals(listOf("No products found, restarting sdk", "Unable to restart sdk", "Fetching products from Store ${BillingStore.TYPE}",
            "Products setup from ${BillingStore.TYPE} failed"), ShadowLog.getLogsForTag("fenteno").map { it.msg }.take(4))
    }

    @Test
    fun aSecondCallWaitsForTheRunningFetch() = runBlocking {
        // running plays the part of a fetch in progress; the second call must suspend until it
        // completes.
        val running = Job()
        PLYProductsManager.fetchProductsJob = running
        storage.products = Backend.products
        val second = async { PLYProductsManager.fetchProducts() }
        // yield lets the async block start and reach its wait before the test checks that it is
        // still active.
        yield()
        assertTrue(second.isActive)
        running.complete()
        second.await()
        // [null] shows that the waiting call didn't fetch again, because coins is in the catalogue
        // yet got no store product.
        assertEquals(listOf(null), storeProducts())
    }

    @Test
    fun autoImportTriesOnlyWhenOnAndWithinItsLimits() {
        // With auto-import off, nothing is tried.
        storage.configuration = PLYConfiguration(false, 3, 60)
        runBlocking { PLYProductsManager.autoImportIfNeeded().join() }
        assertEquals(0, storage.autoImportRetryCount)
        // With 4 tries already made, over the limit of 3, nothing is tried.
        storage.autoImportRetryCount = 4
        autoImport(null)
        assertEquals(4, storage.autoImportRetryCount)
        storage.autoImportRetryCount = 1
        // 30 s since the last try is under the 60 s wait, so there is no try.
        autoImport(30)
        assertEquals(1, storage.autoImportRetryCount)
        // 90 s is past the wait, so the try runs; the count goes to 2 and, with no purchases to
        // send, the import is done.
        autoImport(90)
        assertEquals(listOf(2, true), listOf(storage.autoImportRetryCount, storage.autoImportDone))
    }

    @Test
    fun autoImportIsDoneOnSuccessAndCountsTheTryOnError() {
        paid(StorePurchase("monthly"))
        Backend.isReachable = false
        // With the backend down the try is counted but the import is not done, and the sync
        // handlers are cleared afterwards.
        autoImport(null)
        assertEquals(listOf(1, false), listOf(storage.autoImportRetryCount, storage.autoImportDone))
        assertEquals(listOf(null, null), listOf(PLYStoreManager.synchronizeResultHandler, PLYStoreManager.synchronizeErrorHandler))

        // Once the backend is reachable, the next try succeeds and the purchase reaches the
        // backend.
        Backend.isReachable = true
        autoImport(null)
        assertEquals(listOf(2, true), listOf(storage.autoImportRetryCount, storage.autoImportDone))
        assertEquals(listOf(null, null), listOf(PLYStoreManager.synchronizeResultHandler, PLYStoreManager.synchronizeErrorHandler))
        // reset never clears Backend.purchases, so only the last entry is checked.
        assertEquals(StorePurchase("monthly"), Backend.purchases.last())
    }
}
