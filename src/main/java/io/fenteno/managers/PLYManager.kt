/*
 * Holds the SDK's single storage and fills it from the backend.
 */
package io.fenteno.managers

import io.fenteno.storage.PLYStorage
import io.fenteno.stubs.Backend

internal object PLYManager {

    val storage = PLYStorage()

    /**
     * (Re)starts the SDK: loads the configuration and the products from the backend into storage,
     * then calls onReady. Throws when the backend fails.
     */
    fun init(onReady: (() -> Unit)?) {
        storage.configuration = Backend.fetchConfiguration()
        // If this throws, the new configuration is already stored, the old products are kept and
        // onReady is not called.
        storage.products = Backend.fetchProducts()
        onReady?.invoke()
    }
}
