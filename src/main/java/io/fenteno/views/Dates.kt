/*
 * Time helpers in whole seconds since the epoch, truncated; for example, an epoch taken 90 seconds
 * ago gives an interval of 90.
 */
package io.fenteno.views

import java.util.Date

internal val currentDate: Date
    get() = Date()

// Seconds since the epoch.
internal fun Date.toEpoch(): Long = time / 1000

// Seconds from epoch, given in seconds, until now.
internal fun intervalInSecondsSinceNow(epoch: Long): Long = currentDate.toEpoch() - epoch
