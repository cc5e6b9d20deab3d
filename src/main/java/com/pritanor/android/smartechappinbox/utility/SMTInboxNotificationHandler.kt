/*
 * Turns an inbox click into a broadcast inside the app. The link and the optional custom and JSON
 * payloads travel as string extras under the constants here, and receivers must use the same
 * constants to read them.
 */
package com.pritanor.android.smartechappinbox.utility

import android.content.Context
import android.content.Intent

internal object SMTInboxNotificationHandler {

  const val ACTION_INBOX_CLICK = "com.pritanor.android.smartechappinbox.INBOX_CLICK"
  const val EXTRA_LINK = "link"
  const val EXTRA_CUSTOM_PAYLOAD = "customPayload"
  const val EXTRA_JSON_PAYLOAD = "jsonPayload"

  // Hands the click to the app as a broadcast limited to its own package.
  fun handleNotificationClick(context: Context, link: String, customPayload: String?, jsonPayload: String?) {
    val intent = Intent(ACTION_INBOX_CLICK).setPackage(context.packageName)
            .putExtra(EXTRA_LINK, link)
            .putExtra(EXTRA_CUSTOM_PAYLOAD, customPayload)
            .putExtra(EXTRA_JSON_PAYLOAD, jsonPayload)
    // sendBroadcast returns at once; receivers get the intent later.
    context.sendBroadcast(intent)
  }
}
