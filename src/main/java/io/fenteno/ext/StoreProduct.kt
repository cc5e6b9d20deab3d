/*
 * Wraps a store product id, which is read back only through productId().
 */
package io.fenteno.ext

// A product as the store describes it.
internal data class StoreProduct(private val id: String) {
    fun productId(): String = id
}
