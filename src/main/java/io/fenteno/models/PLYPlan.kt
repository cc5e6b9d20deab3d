/*
 * A plan of a product; storeProduct stays null until a store product with a matching id is
 * attached.
 */
package io.fenteno.models

import io.fenteno.ext.DistributionType
import io.fenteno.ext.StoreProduct

internal data class PLYPlan(
    val type: DistributionType,
    val store_product_id: String?,
    var storeProduct: StoreProduct? = null
)
