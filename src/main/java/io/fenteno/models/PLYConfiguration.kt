/*
 * Auto-import settings: whether it is on, how many tries are allowed and the wait between tries.
 */
package io.fenteno.models

internal data class PLYConfiguration(
    val autoImport: Boolean,
    val autoImportRetryCount: Int,
    // In seconds.
    val autoImportRetryTimeThreshold: Long
)
