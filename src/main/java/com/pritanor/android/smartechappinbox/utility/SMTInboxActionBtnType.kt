/*
 * Maps the two action-button type strings, "copy" and "normal", to constants.
 */
package com.pritanor.android.smartechappinbox.utility

internal enum class SMTInboxActionBtnType(val type: String) {
  COPY("copy"),
  NORMAL("normal")
}
