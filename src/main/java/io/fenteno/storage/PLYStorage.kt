/*
 * Mutable SDK state: products, configuration, and auto-import progress, that is, whether it is
 * done, the tries so far and when the last try was.
 */
package io.fenteno.storage

import io.fenteno.models.PLYConfiguration
import io.fenteno.models.PLYProduct
import java.util.Date

internal class PLYStorage {
    var products: List<PLYProduct> = emptyList()
    var configuration = PLYConfiguration(false, 0, 0)
    var autoImportDone = false
    var autoImportRetryCount = 0
    var autoImportRetryDate: Date? = null
}
