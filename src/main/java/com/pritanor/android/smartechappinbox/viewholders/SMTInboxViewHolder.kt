/*
 * The contract for inbox row holders: bind one message to its view.
 */
package com.pritanor.android.smartechappinbox.viewholders

import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData

internal interface SMTInboxViewHolder {
  fun bindView(notification: SMTInboxMessageData)
}
