/*
 * Writes SDK messages to the Android log under the tag "fenteno" at debug, info or error level; i
 * with a PLYError logs only its message, with no stack trace.
 */
package io.fenteno.ext

import android.util.Log
import io.fenteno.models.PLYError

internal object PLYLogger {

    private const val TAG = "fenteno"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun i(message: String, error: PLYError) {
        Log.i(TAG, "$message: ${error.message}")
    }

    fun e(message: String, exception: Exception) {
        Log.e(TAG, message, exception)
    }
}
