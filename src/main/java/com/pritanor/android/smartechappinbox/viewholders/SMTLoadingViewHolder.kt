/*
 * Row holder around an SMTBaseView whose bind step ignores the message entirely.
 */
package com.pritanor.android.smartechappinbox.viewholders

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData
import com.pritanor.android.smartechappinbox.views.SMTBaseView

internal class
SMTLoadingViewHolder(val view: SMTBaseView, val context: Context) : RecyclerView.ViewHolder(view), SMTInboxViewHolder {
  // There is no setNotificationData call here, so the view never receives message data through
  // this holder.
  override fun bindView(notification: SMTInboxMessageData) {
  }
}
