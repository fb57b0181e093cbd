/*
 * Draws one Compose card per lab order and runs the two network actions those cards start.
 * LabCardContent holds the screen's shared state: dialog targets, the busy order id, error and
 * info messages, and the collector list. On each call it works out two flags from the order and
 * hands everything to LabCardBody. LabCardBody lays out the patient, tests, status, home visit and
 * bill lines. It then picks one primary action from the status and staff permissions and leaves
 * the secondary ones to LabRequestActions. releaseHeld and sampleTaken set busyId while the call
 * runs, report through infoMsg or errorMsg, clear busyId and then call onChanged.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.userText
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.rx.LabReportText
import com.garreto.blood.rx.RxNet
import com.garreto.blood.rx.RxNetText
import com.garreto.blood.work.ActionRow
import com.garreto.blood.work.LabSlot
import com.garreto.blood.work.ModeTag
import com.garreto.blood.work.StaffSession
import com.garreto.blood.work.WorkSegs
import com.garreto.blood.work.phoneText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch


// One card per lab order.
internal class LabCardContent(
    private val cs: androidx.compose.material3.ColorScheme,
    private val onChanged: () -> Unit,
    private val team: MutableState<List<LabCollector>?>,
    private val teamErr: MutableState<String?>,
    private val teamTry: MutableIntState,
    private val busyId: MutableState<String?>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val confirming: MutableState<LabOrder?>,
    private val errorMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val entering: MutableState<LabOrder?>,
    private val releasing: MutableState<LabOrder?>,
    private val releaseCancelled: MutableState<String?>,
    private val viewing: MutableState<String?>,
    private val invLab: kotlin.Boolean,
    private val billingId: MutableState<String?>,
    private val declining: MutableState<LabOrder?>,
    private val cancelling: MutableState<LabOrder?>,
    private val withdrawing: MutableState<LabOrder?>,
    private val billing: MutableState<LabOrder?>
) {

@Composable
internal operator fun invoke(o: LabOrder) {
    // A home visit was asked for and not declined.
    val home = o.home
    // homeAsk is true for every home status except "declined", including "requested" and
    // "confirmed". It sets the header tag, and through fromHome it decides whether the contact
    // chips get a phone.
    val homeAsk = home != null && home.status != "declined"
    // Only "sent" and "received" count as open. For "held", "reported" and every other status, the
    // home lines, price note and "Can't do it" action are hidden.
    val open = o.status in setOf("sent", "received")
    Card(Modifier.testTag("lab_card"),
        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)) {
        LabCardBody(
            order = o, scheme = cs, home = home, open = open,
            onChanged = onChanged, fromHome = homeAsk, team = team, teamErr = teamErr,
            teamTry = teamTry, busyId = busyId, scope = scope,
            confirming = confirming, errorMsg = errorMsg, infoMsg = infoMsg,
            entering = entering, releasing = releasing,
            releaseCancelled = releaseCancelled, viewing = viewing, invLab = invLab,
            billingId = billingId, declining = declining, cancelling = cancelling,
            withdrawing = withdrawing, billing = billing)
    }
}
}


@Composable
internal fun ColumnScope.LabCardBody(
  order: LabOrder, scheme: ColorScheme, home: LabHome?, open: Boolean,
  onChanged: () -> Unit, fromHome: Boolean,
  team: MutableState<List<LabCollector>?>, teamErr: MutableState<String?>, teamTry: MutableIntState,
  busyId: MutableState<String?>, scope: CoroutineScope,
  confirming: MutableState<LabOrder?>, errorMsg: MutableState<String?>, infoMsg: MutableState<String?>,
  entering: MutableState<LabOrder?>, releasing: MutableState<LabOrder?>, releaseCancelled: MutableState<String?>,
  viewing: MutableState<String?>, invLab: Boolean, billingId: MutableState<String?>,
  declining: MutableState<LabOrder?>, cancelling: MutableState<LabOrder?>,
  withdrawing: MutableState<LabOrder?>, billing: MutableState<LabOrder?>
) {
  Column(
    Modifier.fillMaxWidth().padding(14.dp),
    verticalArrangement = Arrangement.spacedBy(6.dp)
  ) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Text(
        order.patientName.ifBlank { "-" },
        fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.weight(1f)
      )
      ModeTag(
        fromHome,
        tr("Sample from home", "বাসা থেকে নমুনা"),
        tr("Will come to the lab", "ল্যাবে আসবেন")
      )
    }

    Text(
      order.tests.joinToString(", "),
      style = MaterialTheme.typography.bodyMedium
    )

    // For "sent" the line shows only the age, in the primary colour. Other statuses get a prefix
    // from WorkSegs.labStatus, for example "<label> · 3h".
    Text(
      if (order.status == "sent") timeAgo(order.createdAt)
      else WorkSegs.labStatus(order.status) + " · " + timeAgo(order.createdAt),
      color = if (order.status == "sent") scheme.primary else scheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodySmall
    )

    LabDueTags(order)

    // A cancel reason is shown only when the patient cancelled. Other cancellations show just the
    // status line.
    if (order.status == "cancelled" && order.cancelReason == "patient") {
      Text(
        RxNetText.labCancelReasonLab(order.cancelReason),
        color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.testTag("lab_cancel_reason")
      )
    }

    if (home != null && open) {
      // Once the slot has expired, a visit still "requested" is drawn from a copy marked
      // "expired", and the order itself is left unchanged. The line turns to the error colour
      // whatever the visit's status.
      val stale = LabSlot.expired(home)
      IconLine(
        R.drawable.ic_home_health,
        LabPriceText.homeLineLab(if (stale && home.status == "requested") home.copy(status = "expired") else home),
        if (stale) scheme.error else if (home.status == "requested") scheme.primary else scheme.onSurfaceVariant
      )
      // A declined visit keeps its status line but hides the address, phone and note. Each of
      // those appears only when it is not blank.
      if (home.status != "declined") {
        if (home.address.isNotBlank()) IconLine(R.drawable.ic_location_on, home.address)
        if (home.phone.isNotBlank()) IconLine(R.drawable.ic_call, home.phone.phoneText())
        if (home.note.isNotBlank()) IconLine(R.drawable.ic_edit_note, home.note)
      }
    }

    // remember keeps the same retry lambda across recompositions. The team list and its error come
    // from state shared by every card.
    if (home != null) {
      // Bumping the counter asks the collector list to load again
      val retry = remember { { teamTry.intValue = teamTry.intValue + 1 } }
      LabCollectorPart(order, team.value, teamErr.value, retry, onChanged)
    }

    // The price snapshot is shown only while the order is open.
    if (order.prices != null && open) SmallNote(LabPriceText.snapLine(order.prices, order.home))
    // The bill line also covers "held", because held reports wait on payment before release.
    if (order.billDue != null && order.status in setOf("sent", "received", "held")) {
      IconLine(R.drawable.ic_payments, tr("Bill due: ", "বিল বাকি: ") + LabReportText.taka(order.billDue!!.toDouble()), scheme.error)
    }
    if (order.status == "held") SmallNote(tr("The patient does not see it yet. Send it when the money comes.", "রোগী এখনো দেখছেন না। টাকা পেলে পাঠান।"))

    if (order.objected) IconLine(R.drawable.ic_warning, LabReportText.objectedLab, scheme.error)

    if (order.status == "reported" && order.partial) SmallNote(LabReportText.partialLine(order.pending))

    if (order.status == "reported" && order.correctedAt != null) SmallNote(LabReportText.correctedLine(order.correctedAt))

    if (order.status == "withdrawn") SmallNote(LabReportText.reasonLine(order.withdrawReason))

    val busy = busyId.value == order.id
    // homePending needs "sent" plus a visit that was not declined. It is passed as homeAsk, so
    // "Change time" and "Can't go" disappear once the sample is taken.
    val homePending = order.status == "sent" && home != null && home.status != "declined"
    // Each flag checks one separate permission: "requests" covers order handling, "report" covers
    // entering and releasing, and "report_fix" covers taking a report back.
    val can = StaffSession.can("requests")
    val canReport = StaffSession.can("report")
    val canFix = StaffSession.can("report_fix")
    // The first matching branch wins. For example, status "sent" with a "requested" visit and the
    // permission gives "confirm"; the same order with a "confirmed" visit gives "sample".
    // "reported" and "withdrawn" give "view" with no permission needed. No match gives "", so
    // ActionRow gets hasPrimary false.
    val primaryKind = when {
      homePending && home?.status != "confirmed" && can -> "confirm"
      order.status == "sent" && can -> "sample"
      order.status == "received" && canReport -> "report"
      order.status == "held" && canReport -> "release"
      order.status == "reported" || order.status == "withdrawn" -> "view"
      else -> ""
    }

    // The phone goes to the contact chips only for an open home-visit order with a non-blank
    // phone. Otherwise it is null.
    val dialTel = home?.phone?.takeIf { fromHome && open && it.isNotBlank() }

    // LabRequestActions is built and invoked in one expression, so it reads fresh values on every
    // recomposition. It hides its own "Sample taken" when "sample" is already the primary action.
    ActionRow(
      key = order.id,
      hasPrimary = primaryKind.isNotEmpty(),
      primary = {
        LabCardActions(primaryKind, order, scope, onChanged, busy, confirming, busyId, errorMsg, infoMsg, entering, releasing, releaseCancelled, viewing)
      },
      more = {
        LabRequestActions(
          order = order, primary = primaryKind, canReq = can,
          scope = scope, onChanged = onChanged,
          busy = busy, homeAsk = homePending, home = home,
          open = open, canFix = canFix, invLab = invLab, billingId = billingId,
          homePhone = dialTel, busyId = busyId, errorMsg = errorMsg, infoMsg = infoMsg,
          confirming = confirming, declining = declining, cancelling = cancelling,
          withdrawing = withdrawing, billing = billing,
        )()
      }
    )
  }
}

// An unpaid bill goes to the release dialog instead of sending straight away
internal fun releaseHeld(
  order: LabOrder, scope: CoroutineScope, releasing: MutableState<LabOrder?>, onChanged: () -> Unit,
  busyId: MutableState<String?>, errorMsg: MutableState<String?>, infoMsg: MutableState<String?>,
  releaseCancelled: MutableState<String?>,
) {
    if (order.billDue != null) {
      releasing.value = order
      return
    }
    scope.launch {
      // busyId marks only this order as busy. Other cards see a non-null busyId and disable the
      // actions gated on it until it is cleared.
      busyId.value = order.id
      errorMsg.value = null
      // Real cancellation propagates; a timeout counts as an ordinary failure
      val result = try {
        Result.success(RxNet.labRelease(order.id))
      } catch (e: Throwable) {
        // TimeoutCancellationException is a subclass of CancellationException, so it has to be
        // excluded explicitly. Every other throwable, server errors included, becomes a failed
        // Result.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
      }
      result.onSuccess { infoMsg.value = tr("Report sent to the patient", "রোগীর কাছে রিপোর্ট গেছে") }
      result.exceptionOrNull()?.let { e ->
        if ((e as? ServerError)?.code == "rx_cancelled") {
          // A server error with code "rx_cancelled" puts its text in releaseCancelled and puts the
          // order back into releasing, so the release dialog shows why. Every other error goes to
          // errorMsg.
          releaseCancelled.value = e.userText()
          releasing.value = order
        } else {
          errorMsg.value = e.userText()
        }
      }
      // This runs after success and failure alike, so busyId is always cleared and the caller is
      // told after every attempt.
      busyId.value = null
      onChanged()
    }
}

/**
 * Moves the order to "received" through RxNet.labStatus. It uses the same busy, timeout and
 * message handling as releaseHeld, but no error code gets special treatment. LabRequestActions
 * calls it from its "Sample taken" action.
 */
internal fun sampleTaken(
  scope: CoroutineScope, order: LabOrder, onChanged: () -> Unit,
  busyId: MutableState<String?>, errorMsg: MutableState<String?>, infoMsg: MutableState<String?>,
) {
    scope.launch {
      busyId.value = order.id
      errorMsg.value = null
      val result = try {
        Result.success(RxNet.labStatus(order.id, "received"))
      } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
      }
      result.onSuccess { infoMsg.value = tr("Moved to \"In progress\"", "\"চলছে\"-তে গেল") }
      // Any failure, including a timeout, is shown through errorMsg, and the order keeps its old
      // status until onChanged refreshes it.
      result.exceptionOrNull()?.let { e -> errorMsg.value = e.userText() }
      busyId.value = null
      onChanged()
    }
}
