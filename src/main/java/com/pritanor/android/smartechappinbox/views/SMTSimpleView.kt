/*
 * An inbox row built on SMTBaseView. It inflates its layout into itself once, and for each message
 * calls the base view's setData, setBackgroundShape and createActionButton in that order.
 */
package com.pritanor.android.smartechappinbox.views

import android.content.Context
import android.util.AttributeSet
import com.pritanor.android.smartechappinbox.R
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData

/**
 * The inbox row: its layout holds the action-button container with its three buttons.
 */
internal class
SMTSimpleView(context: Context, attrs: AttributeSet? = null) : SMTBaseView(context, attrs) {

  init {
    // Passing this as the root attaches the layout's children to the row, so findViewById on the
    // row reaches the buttons.
    inflate(context, R.layout.smt_simple_view, this)
  }

  override fun setNotificationData(notification: SMTInboxMessageData) {
    setData(notification)
    setBackgroundShape()
    createActionButton()
  }
}
