/*
 * An inbox action button: its aTyp, its name, an optional deeplink, configCtxt and configApp.
 */
package com.pritanor.android.smartechappinbox.network.model

internal data class SMTActionButton(
  val aTyp: String,
  val actionName: String,
  val actionDeeplink: String?,
  val configCtxt: String?,
  val configApp: Int
)
