/*
 * Keeps an append-only log of inbox events as one JSON array string in private shared preferences.
 * recordInboxEvent reads the whole array, adds an object of trid, deeplink, status and identity,
 * and writes the array back. It is synchronized, so two calls on one recorder can't both read the
 * old array and drop an event.
 */
package com.pritanor.android.smartechappinbox.helpers

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Records inbox events in the app's private preferences, as a JSON array under EVENTS.
 */
internal class SMTAppInboxEventRecorder private constructor(private val context: Context) {

  private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

  @Synchronized
  fun recordInboxEvent(trid: String, deeplink: String?, status: String, identity: String) {
    val events = JSONArray(preferences.getString(EVENTS, "[]"))
    // A null deeplink becomes JSON null so that the key stays, as in {"deeplink":null}; putting a
    // plain null would remove the key instead.
    events.put(JSONObject()
            .put("trid", trid)
            .put("deeplink", deeplink ?: JSONObject.NULL)
            .put("status", status)
            .put("identity", identity))
    preferences.edit().putString(EVENTS, events.toString()).apply()
  }

  companion object {
    const val PREFERENCES = "smt_app_inbox_events"
    const val EVENTS = "events"

    private var instance: SMTAppInboxEventRecorder? = null

    // One recorder for the application that the context belongs to.
    @Synchronized
    fun getInstance(context: Context): SMTAppInboxEventRecorder =
            instance?.takeIf { it.context == context.applicationContext }
                    ?: SMTAppInboxEventRecorder(context.applicationContext).also { instance = it }
  }
}
