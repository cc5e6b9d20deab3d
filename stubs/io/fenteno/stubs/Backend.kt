// Stand-in for the SDK's backend, which can't be had here. It serves the configuration and the
// products that it was given, keeps the purchases sent to it, and fails while unreachable.
package io.fenteno.stubs

import io.fenteno.models.PLYConfiguration
import io.fenteno.models.PLYProduct
import java.io.IOException

internal object Backend {

    var isReachable = true
    var configuration = PLYConfiguration(false, 0, 0)
    var products: List<PLYProduct> = emptyList()
    val purchases = mutableListOf<StorePurchase>()

    fun fetchConfiguration(): PLYConfiguration = answer { configuration }

    fun fetchProducts(): List<PLYProduct> = answer { products }

    fun sendPurchases(sent: List<StorePurchase>) = answer { purchases.addAll(sent) }

    private fun <T> answer(reply: () -> T): T {
        if (!isReachable) throw IOException("backend unreachable")
        return reply()
    }
}
