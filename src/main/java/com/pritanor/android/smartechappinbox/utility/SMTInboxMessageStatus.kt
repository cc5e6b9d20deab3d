/*
 * The one message status that has a constant here: "read".
 */
package com.pritanor.android.smartechappinbox.utility

internal enum class SMTInboxMessageStatus(val value: String) {
  READ("read")
}
