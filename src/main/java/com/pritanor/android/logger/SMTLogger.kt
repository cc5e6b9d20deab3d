/*
 * Logs a throwable's message and stack trace at error level under one tag.
 */
package com.pritanor.android.logger

import android.util.Log

internal object SMTLogger {

  private const val TAG = "SMTLogger"

  fun printStackTrace(t: Throwable) {
    Log.e(TAG, t.message, t)
  }
}
