/*
 * Runs both libraries end to end and prints what happened instead of asserting. An inbox row with
 * a copy button and a normal button is bound and both buttons are clicked, and then the clipboard,
 * the broadcasts and the stored events are printed. Products are then fetched through BillingStore
 * and Backend, and each plan is printed with any store product it got.
 */
package example

import android.content.ClipboardManager
import android.view.View
import com.pritanor.android.smartechappinbox.R
import com.pritanor.android.smartechappinbox.helpers.SMTAppInboxEventRecorder
import com.pritanor.android.smartechappinbox.network.model.SMTActionButton
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessagePayload
import com.pritanor.android.smartechappinbox.viewholders.SMTSimpleViewHolder
import com.pritanor.android.smartechappinbox.views.SMTSimpleView
import io.fenteno.ext.DistributionType
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYProductsManager
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import io.fenteno.stubs.Backend
import io.fenteno.stubs.BillingStore
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The library in use; run by the README's example command, left out of the test run.
@RunWith(RobolectricTestRunner::class)
class LibraryExample {

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val row = SMTSimpleView(context)
        // The copy button has configApp 0, so its click only copies "SPRING20"; the Open click
        // broadcasts its link with both payloads and records a read event.
        val message = SMTInboxMessageData(SMTInboxMessagePayload("trid-42", "delivered", listOf(
            SMTActionButton("copy", "Copy code", "app://offers", "SPRING20", 0),
            SMTActionButton("normal", "Open", "app://offers/42", null, 0))), "user-7", "campaign=spring", """{"id":42}""")
        SMTSimpleViewHolder(row, context).bindView(message)
        // Slots fill in order, so the left slot holds the copy button and the middle slot holds
        // Open.
        row.findViewById<View>(R.id.tv_action_btn_left).performClick()
        row.findViewById<View>(R.id.tv_action_btn_middle).performClick()
        println("clipboard: " + context.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text)
        shadowOf(context).broadcastIntents.forEach { println("broadcast: ${it.action} ${it.extras}") }
        println("events: " + context.getSharedPreferences(SMTAppInboxEventRecorder.PREFERENCES, 0)
            .getString(SMTAppInboxEventRecorder.EVENTS, "[]"))

        BillingStore.catalogue = setOf("monthly", "lifetime")
        Backend.products = listOf(PLYProduct(listOf(PLYPlan(DistributionType.RENEWING_SUBSCRIPTION, "monthly"),
            PLYPlan(DistributionType.NON_CONSUMABLE, "lifetime"), PLYPlan(DistributionType.CONSUMABLE, "coins"))))
        // Storage has no products yet, so fetchProducts restarts the SDK, which loads
        // Backend.products, and then attaches store products by id.
        runBlocking { PLYProductsManager.fetchProducts() }
        // monthly and lifetime print with a store product; coins prints without one, since it
        // isn't in the catalogue.
        PLYManager.storage.products.flatMap { it.plans }.forEach { println("plan: $it") }
    }
}
