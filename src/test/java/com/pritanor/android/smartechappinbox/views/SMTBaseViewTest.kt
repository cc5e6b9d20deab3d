/*
 * Robolectric tests of the inbox row behaviour that SMTSimpleView gets from SMTBaseView: which
 * action buttons fill the three slots, what copy and normal clicks do, how the background follows
 * the status, and error toasts. Each test binds a message through SMTSimpleViewHolder onto one
 * shared row. It then reads the slots' visibility and text, the broadcasts the context sent, the
 * clipboard, and the event preferences.
 */
package com.pritanor.android.smartechappinbox.views

import android.content.ClipboardManager
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.pritanor.android.smartechappinbox.R
import com.pritanor.android.smartechappinbox.helpers.SMTAppInboxEventRecorder
import com.pritanor.android.smartechappinbox.network.model.SMTActionButton
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessagePayload
import com.pritanor.android.smartechappinbox.utility.SMTInboxNotificationHandler
import com.pritanor.android.smartechappinbox.viewholders.SMTSimpleViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SMTBaseViewTest {

  private val context = RuntimeEnvironment.getApplication()
  private val row = SMTSimpleView(context)

  /**
   * Returns the bound message so that a test can see its status change after a click. Every call
   * rebinds the same row, so a later bind must undo what an earlier one showed.
   */
  private fun bind(vararg buttons: SMTActionButton, status: String = "delivered") =
          SMTInboxMessageData(SMTInboxMessagePayload("t-1", status, buttons.toList()), "user", "custom", "{}")
                  .also { SMTSimpleViewHolder(row, context).bindView(it) }

  /**
   * link defaults to the name and configCtxt is "ctxt-" plus the name, so assertions can tell the
   * buttons apart by text.
   */
  private fun button(type: String, name: String, link: String? = name, configApp: Int = 0) =
          SMTActionButton(type, name, link, "ctxt-$name", configApp)

  private fun slots() = listOf(R.id.tv_action_btn_left, R.id.tv_action_btn_middle, R.id.tv_action_btn_right)
          .map { row.findViewById<AppCompatTextView>(it) }

  /**
   * A hidden slot reads as "-", so [e, -, -] means that only the left slot shows a button.
   */
  private fun shown() = slots().map { if (it.visibility == View.VISIBLE) it.text.toString() else "-" }

  private fun container() = row.findViewById<View>(R.id.layout_actionbtn_container).visibility

  /**
   * Robolectric's shadow of the application keeps every intent sent, in order.
   */
  private fun broadcasts() = shadowOf(context).broadcastIntents

  @Test
  fun actionButtonsTakeThreeSlotsInOrder() {
    // "survey" is never placed, and only the first three placeable buttons fill slots, giving a,
    // b, c; d is dropped.
    bind(button("normal", "a"), button("survey", "x"), button("copy", "b"), button("normal", "c"), button("copy", "d"))
    assertEquals(listOf("a", "b", "c"), shown())
    assertEquals(View.VISIBLE, container())

    // Rebinding with fewer buttons hides the slots that are no longer used.
    bind(button("normal", "e"))
    assertEquals(listOf("e", "-", "-"), shown())
    // A message whose only button can't be placed hides the whole container, and so does one with
    // no buttons, even right after a row that showed one.
    bind(button("survey", "x"))
    assertEquals(View.GONE, container())
    bind(button("normal", "e"))
    bind()
    assertEquals(View.GONE, container())
  }

  @Test
  fun copyButtonCopiesAndFollowsTheLinkOnlyWhenConfigAppIsOne() {
    val clipboard = context.getSystemService(ClipboardManager::class.java)
    val notification = bind(button("copy", "a"), button("copy", "b", configApp = 1))

    // With configApp 0 the text is copied, but the status stays "delivered" and nothing is
    // broadcast.
    slots()[0].performClick()
    assertEquals("ctxt-a", clipboard.primaryClip!!.getItemAt(0).text)
    assertEquals(listOf("delivered", 0), listOf(notification.smtPayload.status, broadcasts().size))

    // With configApp 1 the text is copied and the link is broadcast as well.
    slots()[1].performClick()
    assertEquals("ctxt-b", clipboard.primaryClip!!.getItemAt(0).text)
    assertEquals("b", broadcasts().single().getStringExtra(SMTInboxNotificationHandler.EXTRA_LINK))
  }

  @Test
  fun clickBroadcastsAndRecordsTheReadEvent() {
    // The null link arrives as an empty string extra, as the assertion below expects.
    val notification = bind(button("normal", "a", link = null))

    slots()[0].performClick()

    // The click sets the payload status to "clicked", while the recorded event says "read", and
    // the background switches to the read drawable.
    assertEquals("clicked", notification.smtPayload.status)
    assertEquals(R.drawable.white_rounded_corner, shadowOf(row.background).createdFromResId)
    val intent = broadcasts().single()
    assertEquals(listOf(SMTInboxNotificationHandler.ACTION_INBOX_CLICK, context.packageName, "", "custom", "{}"),
            listOf(intent.action, intent.`package`) + listOf(SMTInboxNotificationHandler.EXTRA_LINK,
                    SMTInboxNotificationHandler.EXTRA_CUSTOM_PAYLOAD, SMTInboxNotificationHandler.EXTRA_JSON_PAYLOAD)
                    .map { intent.getStringExtra(it) })
    // The stored array is compared as an exact string, so key order matters; each test's fresh
    // application starts with no events.
    assertEquals("""[{"trid":"t-1","deeplink":null,"status":"read","identity":"user"}]""",
            context.getSharedPreferences(SMTAppInboxEventRecorder.PREFERENCES, 0).getString(SMTAppInboxEventRecorder.EVENTS, null))
  }

  @Test
  fun backgroundFollowsTheStatus() {
    // An unread status gives the grey drawable, and "read" gives the white one.
    bind(status = "delivered")
    assertEquals(R.drawable.grey_rounded_color, shadowOf(row.background).createdFromResId)
    bind(status = "read")
    assertEquals(R.drawable.white_rounded_corner, shadowOf(row.background).createdFromResId)
  }

  @Test
  fun showErrorShowsAToast() {
    row.showError("No messages")
    assertEquals("No messages", ShadowToast.getTextOfLatestToast())
  }
}
