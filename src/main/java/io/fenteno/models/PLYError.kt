/*
 * An SDK error, carried only as its message text.
 */
package io.fenteno.models

internal data class PLYError(val message: String)
