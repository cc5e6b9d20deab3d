/*
 * An inbox message: a payload of trid, a status that can change in place and action buttons, plus
 * the user identity and two optional payload strings.
 */
package com.pritanor.android.smartechappinbox.network.model

internal data class SMTInboxMessageData(
  val smtPayload: SMTInboxMessagePayload,
  val identity: String,
  val smtCustomPayload: String?,
  val smtJsonPayload: String?
)

internal data class SMTInboxMessagePayload(
  val tridOriginal: String,
  var status: String,
  val actionButton: List<SMTActionButton>
)
