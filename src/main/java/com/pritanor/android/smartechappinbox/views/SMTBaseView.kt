/*
 * Base row layout for inbox messages: it holds the bound message, colours the row by its status
 * and wires up to three action buttons. mNotificationData must be set through setData before any
 * other method runs, because all of them read it. Both button taps and clicks on the message end
 * in handleClick. handleClick marks the message clicked and repaints the row. It then forwards the
 * deep link to SMTInboxNotificationHandler and records a READ event through
 * SMTAppInboxEventRecorder.
 */
package com.pritanor.android.smartechappinbox.views

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import com.pritanor.android.logger.SMTLogger
import com.pritanor.android.smartechappinbox.R
import com.pritanor.android.smartechappinbox.helpers.SMTAppInboxEventRecorder
import com.pritanor.android.smartechappinbox.network.model.SMTActionButton
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData
import com.pritanor.android.smartechappinbox.utility.SMTInboxActionBtnType
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageStatus
import com.pritanor.android.smartechappinbox.utility.SMTInboxNotificationHandler

internal abstract class
SMTBaseView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

  // Lateinit, so any read before setData throws UninitializedPropertyAccessException.
  internal lateinit var mNotificationData: SMTInboxMessageData

  private fun handleActionButtonType(actionButton: SMTActionButton) {
    // COPY buttons put configCtxt on the clipboard and open the deep link only when configApp is
    // 1. Every other type opens the link directly.
    if (actionButton.aTyp == SMTInboxActionBtnType.COPY.type) {
      try {
        val clipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("ctxt", actionButton.configCtxt)
        clipboardManager.setPrimaryClip(clipData)
        if (actionButton.configApp == 1) {
          handleClick(actionButton.actionDeeplink)
        }
      } catch (t: Throwable) {
        // A failure in the copy path, such as the clipboard service lookup or cast, is only
        // logged, so the tap ends without opening the link.
        SMTLogger.printStackTrace(t)
      }
    } else {
      handleClick(actionButton.actionDeeplink)
    }
  }

  private fun hideAllActionButtons() {
    // INVISIBLE keeps each slot's space in the layout, unlike GONE, so unfilled slots still take
    // room.
    findViewById<AppCompatTextView>(R.id.tv_action_btn_left).visibility = View.INVISIBLE
    findViewById<AppCompatTextView>(R.id.tv_action_btn_middle).visibility = View.INVISIBLE
    findViewById<AppCompatTextView>(R.id.tv_action_btn_right).visibility = View.INVISIBLE
  }

  private fun recordClickEvent(deepLinkPath: String?) {
    // Logs a READ status keyed by the payload's tridOriginal and the message identity, along with
    // the tapped deep link, which may be null.
    SMTAppInboxEventRecorder.getInstance(context).recordInboxEvent(
            mNotificationData.smtPayload.tridOriginal,
            deepLinkPath, SMTInboxMessageStatus.READ.value,
            mNotificationData.identity
    )
  }

  private fun sendItemClickedBroadcast(itemLink: String) {
    SMTInboxNotificationHandler.handleNotificationClick(context, itemLink, mNotificationData.smtCustomPayload, mNotificationData.smtJsonPayload)
  }

  private fun setDataToActionButton(viewid: Int, actionButton: SMTActionButton) {
    // findViewById returns null when the subclass layout lacks this id, so the button is skipped
    // rather than causing a crash.
    val buttonView = findViewById<AppCompatTextView>(viewid)
    if (buttonView != null) {
      buttonView.text = actionButton.actionName
      buttonView.visibility = View.VISIBLE
      // The listener captures this actionButton, so each slot acts on the button it shows.
      buttonView.setOnClickListener {
        handleActionButtonType(actionButton)
      }
    }
  }

  // Shows up to three copy or normal action buttons, in left, middle, right order.
  fun createActionButton() {
    // With no buttons the container is removed entirely. Otherwise all three slots are reset
    // first, so buttons left over from a previously bound message don't stay visible.
    if (!mNotificationData.smtPayload.actionButton.isEmpty()) {
      hideAllActionButtons()
      var counter = 0
      for (actionButton in mNotificationData.smtPayload.actionButton) {
        // Other types are skipped without taking a slot; for example, the types COPY, other,
        // NORMAL fill left and then middle. A fourth eligible button still raises counter but
        // matches no branch.
        if (actionButton.aTyp == SMTInboxActionBtnType.COPY.type || actionButton.aTyp == SMTInboxActionBtnType.NORMAL.type) {

          counter++
          when (counter) {
            1 -> setDataToActionButton(R.id.tv_action_btn_left, actionButton)
            2 -> setDataToActionButton(R.id.tv_action_btn_middle, actionButton)
            3 -> setDataToActionButton(R.id.tv_action_btn_right, actionButton)
          }

        }
      }
      // The container hides only when no button qualified, even though the list itself was
      // non-empty.
      findViewById<LinearLayout>(R.id.layout_actionbtn_container).visibility = if (counter == 0) View.GONE else View.VISIBLE
    } else {
      findViewById<LinearLayout>(R.id.layout_actionbtn_container).visibility = View.GONE
    }
  }

  fun handleClick(deepLinkPath: String?) {
    try {
      // Marks the message clicked locally, so setBackgroundShape turns the row white.
      mNotificationData.smtPayload.status = "clicked"
      setBackgroundShape()
      // A null deep link reaches the handler as an empty string, while the recorder below still
      // gets the original null.
      sendItemClickedBroadcast(deepLinkPath ?: "")
      recordClickEvent(deepLinkPath)
    } catch (t: Throwable) {
      SMTLogger.printStackTrace(t)
    }
  }

  fun setBackgroundShape() {
    // Only the exact status "delivered" gets the grey shape; any other value, such as "clicked",
    // gets the white one.
    setBackgroundResource(if (mNotificationData.smtPayload.status == "delivered")
      R.drawable.grey_rounded_color else R.drawable.white_rounded_corner)
  }

  fun setData(notification: SMTInboxMessageData) {
    // Stores the reference itself, so handleClick later changes status on the caller's same
    // object.
    mNotificationData = notification
  }

  fun showError(error: String) {
    Toast.makeText(context, error, Toast.LENGTH_LONG).show()
  }

  // Concrete rows render the message here; the view holders call it from bindView on each bind.
  abstract fun setNotificationData(notification: SMTInboxMessageData)
}
