/*
 * Wraps an SMTBaseView for RecyclerView; binding hands the message to the view and keeps nothing
 * in the holder itself.
 */
package com.pritanor.android.smartechappinbox.viewholders

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData
import com.pritanor.android.smartechappinbox.views.SMTBaseView

internal class
SMTGifViewHolder(val view: SMTBaseView,val context:Context) : RecyclerView.ViewHolder(view), SMTInboxViewHolder {

  // Same delegation as the other holders: the view draws the message.
  override fun bindView(notification: SMTInboxMessageData) {
    view.setNotificationData(notification)
  }
}
