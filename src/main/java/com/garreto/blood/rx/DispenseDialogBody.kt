/*
 * Renders the pharmacy view of one prescription: warning tags, doctor and patient header, one card
 * per medicine, earlier dispensing history, and then either an order-accept flow or a dispense
 * button. All selection state comes in from the caller as Compose snapshot state. The medicine
 * cards write picks into qty, none, full and given, and this body reads them back on
 * recomposition. give() sends those picks through RxNet.dispense, swaps rx for the returned
 * prescription and clears the picks. When accepting is true, OrderAcceptPart and an optional
 * cancel dialog replace the button, and both call onAccepted after a successful network call.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.pharmacy.RxSaleOffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Holds no state of its own. Every list, map and flag is owned by the caller, so the values
 * survive when this object is recreated, and the medicine cards share the same instances.
 */
internal class DispenseDialogBody(
  private val none: SnapshotStateList<Int>,
  private val accepting: Boolean,
  private val order: PharmOrder?,
  private val scope: CoroutineScope,
  private val missing: List<MedStat>,
  private val onAccepted: () -> Unit,
  private val openMeds: List<MedStat>,
  private val acceptTotal: Double?,
  private val allPriced: Boolean,
  private val acceptLines: List<Pair<Pair<MedStat, Double>, Double?>>,
  private val qty: SnapshotStateMap<Int, String>,
  private val onStale: () -> Unit,
  private val rx: MutableState<PharmRx>,
  private val errorMsg: MutableState<String?>,
  private val infoMsg: MutableState<String?>,
  private val full: SnapshotStateList<Int>,
  private val given: SnapshotStateMap<Int, RxGiven>,
  private val aQty: SnapshotStateMap<Int, String>,
  private val aPrice: SnapshotStateMap<Int, String>,
  private val picking: MutableState<MedStat?>,
  private val availBusy: MutableState<Int?>,
  private val saleAt: MutableState<Long?>,
  private val cancelling: MutableState<Boolean>,
  private val busy: MutableState<Boolean>,
  private val askExpired: MutableState<Boolean>,
) {
  // Sends what was given (or only that the patient was told), then resets the picks.
  private fun give() {
    scope.launch {
      busy.value = true
      errorMsg.value = null
      // Only indices of meds flagged countless are kept from full. A full entry for any other med
      // is not sent.
      val countless = rx.value.meds.filter { it.countless }.map { it.i }.toSet()
      // A qty string that does not parse counts as 0, so "" or "2a" is sent as 0. The call is
      // wrapped in Result so success and failure both reach the busy reset at the end.
      val result = try {
        Result.success(
          RxNet.dispense(
            rx.value.code,
            qty.mapValues { it.value.toIntOrNull() ?: 0 },
            none.toSet(),
            full.filter { it in countless }.toSet(),
            given.toMap(),
          ),
        )
      } catch (e: Throwable) {
        // Ordinary coroutine cancellation is rethrown rather than shown. A timeout is a
        // CancellationException subclass, so it is excluded here and treated as a normal failure
        // with a message.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
      }
      result.onSuccess { fresh ->
        val at = fresh.dispensed.lastOrNull()?.at
        // The sale offer appears only when the newest dispensed time changed. For example, a
        // previous last entry at 100 and a fresh one at 250 set saleAt to 250. If the last time is
        // the same, no offer is raised.
        if (at != null && at != rx.value.dispensed.lastOrNull()?.at) {
          saleAt.value = at
        }
        // This must be computed before qty is cleared below, otherwise it would always be false.
        // It chooses between the saved message and the patient-told message.
        val picked = qty.values.any { (it.toIntOrNull() ?: 0) > 0 }
        // rx is replaced before the picks are cleared, so the cards recompose against the fresh
        // medicine list.
        rx.value = fresh
        qty.clear()
        none.clear()
        full.clear()
        given.clear()
        infoMsg.value = if (picked) {
          tr("Saved", "\u09b2\u09c7\u0996\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7")
        } else {
          tr(
            "The patient was told",
            "\u09b0\u09cb\u0997\u09c0\u0995\u09c7 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
          )
        }
      }.onFailure { errorMsg.value = it.userText() }
      // Reached after both success and failure, so the button is re-enabled either way.
      busy.value = false
    }
  }

  /**
   * Operator invoke lets the caller use the object like a composable function, passing scaffold
   * padding.
   */
  @Composable
  operator fun invoke(padding: PaddingValues) {
    Column(
      Modifier
        .fillMaxSize()
        .padding(padding)
        .verticalScroll(rememberScrollState())
        .padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      val r = rx.value
      val rs = MaterialTheme.colorScheme
      // The status string "cancelled" also hides the check-name hint and the dispense button
      // further down.
      if (r.status == "cancelled") {
        Tag(
          tr(
            "Cancelled — do not dispense",
            "বাতিল — ওষুধ দেবেন না",
          ),
          rs.errorContainer,
          rs.onErrorContainer,
        )
      }
      if (r.writerUnverified) {
        Tag(
          tr(
            "This doctor is not verified now — make sure before dispensing",
            "\u098f\u0987 \u09a1\u09be\u0995\u09cd\u09a4\u09be\u09b0\u09c7\u09b0 \u09af\u09be\u099a\u09be\u0987 \u098f\u0996\u09a8 \u09a8\u09c7\u0987 \u2014 \u0993\u09b7\u09c1\u09a7 \u09a6\u09c7\u0993\u09af\u09bc\u09be\u09b0 \u0986\u0997\u09c7 \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u09b9\u09a8",
          ),
          rs.errorContainer,
          rs.onErrorContainer,
        )
      }

      // Who wrote it
      Text(
        r.doctorName + if (r.regNo.isBlank()) "" else " · BMDC ${r.regNo}",
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
      )

      // A blank alert becomes null, so no empty red box is drawn.
      val alert = RxText.alertLine(r.patientAllergy, r.patientPregnant).ifBlank { null }
      if (alert != null) {
        Surface(
          Modifier.fillMaxWidth().testTag("rx_patient_alert"),
          shape = RoundedCornerShape(10.dp),
          color = rs.errorContainer,
        ) {
          Text(
            alert,
            Modifier.padding(10.dp),
            color = rs.onErrorContainer,
            fontWeight = FontWeight.SemiBold,
          )
        }
      }
      // Safety red lines
      DispenseRedLines(r)

      // Who it is for
      Text(
        listOfNotNull(
          r.patientName.ifBlank { "—" },
          RxText.ageLabel(r.patientAge, r.patientAgeMonths).ifBlank { null },
          RxText.gender(r.patientGender).ifBlank { null },
        ).joinToString(" · "),
        modifier = Modifier.testTag("rx_patient"),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleLarge,
      )
      // Weight is left out when null. The creation day is always shown.
      Text(
        listOfNotNull(
          r.patientWeightKg?.let { RxText.weight(it) },
          Rules.formatDayDhaka(r.createdAt),
        ).joinToString(" · "),
        style = MaterialTheme.typography.bodyMedium,
      )
      if (r.status != "cancelled") {
        Text(DispenseText.checkName(), style = MaterialTheme.typography.bodySmall, color = rs.primary, fontWeight = FontWeight.SemiBold)
      }

      ErrorText(errorMsg.value)
      InfoText(infoMsg.value)

      for (m in r.meds) {
        Card(colors = CardDefaults.cardColors(containerColor = rs.surfaceContainerLow)) {
          // Every card receives the same shared state objects and keys into them by the med's
          // index i.
          DispenseStatContent(m, none, accepting, full, given, scope, qty, rs, aQty, aPrice, rx, picking, availBusy, errorMsg)
            .run { Content() }
        }
      }
      // Shown only outside the accept flow, once at least one med is marked as not available.
      if (none.isNotEmpty() && !accepting) {
        SmallNote(
          tr(
            "The patient will be told, and it goes on your \"asked for but not available\" list.",
            "\u09b0\u09cb\u0997\u09c0 \u099c\u09be\u09a8\u09ac\u09c7\u09a8, \u0986\u09b0 \u0993\u09b7\u09c1\u09a7\u099f\u09be \u0986\u09aa\u09a8\u09be\u09b0 \"\u099a\u09c7\u09af\u09bc\u09c7\u0993 \u09aa\u09be\u09a8\u09a8\u09bf\" \u09a4\u09be\u09b2\u09bf\u0995\u09be\u09af\u09bc \u099c\u09ae\u09be \u09b9\u09ac\u09c7\u0964",
          ),
        )
      }

      if (r.dispensed.isNotEmpty()) {
        Text(
          tr("Given before", "\u0986\u0997\u09c7 \u09a6\u09c7\u0993\u09af\u09bc\u09be"),
          style = MaterialTheme.typography.labelLarge,
        )
        // Items are (index, count) pairs. The name is looked up by index in the current med list
        // and is empty if out of range. A substitute from given wraps the name. For example, item
        // (0, 2) with index 0 in d.full renders as "name ×2 (tag)".
        for (d in r.dispensed) {
          SmallNote(
            d.name + " · " + Rules.formatDayDhaka(d.at) + " · " + d.items.joinToString(", ") { (i, n) ->
              var medName = rx.value.meds.getOrNull(i)?.name ?: ""
              val g = d.given[i]
              if (g != null) medName = DispenseText.gaveInstead(g.name, medName)
              val fullTag = if (i in d.full) " (${DispenseText.fullTag()})" else ""
              val differs = g?.differs?.let { " — " + DispenseText.differs(it) } ?: ""
              "$medName ×${num(n)}$fullTag$differs"
            },
          )
        }
      }

      val sale = saleAt.value
      if (sale != null) {
        // key(sale) resets RxSaleOffer's remembered state for each new sale time. Its callback
        // clears saleAt, which removes the offer.
        key(sale) {
          RxSaleOffer(r.code, sale) { saleAt.value = null }
        }
      }

      val ord = order
      if (accepting) {
        val askCancel = { cancelling.value = true }
        if (cancelling.value) {
          // ord!! relies on order being non-null whenever accepting is true.
          CancelOrderDialog(ord!!.patientName, false, busy.value, { cancelling.value = false }) { reason ->
            scope.launch {
              busy.value = true
              errorMsg.value = null
              runCatching { RxNet.cancelOrder(ord, reason, missing) }
                .onSuccess {
                  // cancelling is cleared only on success, so after a failure the dialog stays
                  // open beside the error.
                  cancelling.value = false
                  onAccepted()
                }
                .onFailure {
                  // runCatching also catches coroutine cancellation, so it is rethrown here rather
                  // than shown as an error.
                  if (it is CancellationException && it !is TimeoutCancellationException) throw it
                  errorMsg.value = it.userText()
                }
              busy.value = false
            }
          }
        }
        // The second argument is true when every open med is missing. For example, 3 open and 3
        // missing gives true, while 0 open meds always gives false.
        OrderAcceptPart(
          missing.map { it.name },
          openMeds.isNotEmpty() && missing.size >= openMeds.size,
          busy.value,
          acceptTotal,
          askCancel,
        ) { price: String, eta: String ->
          scope.launch {
            busy.value = true
            errorMsg.value = null
            runCatching { RxNet.acceptOrder(ord!!, price, eta, allPriced, acceptLines, missing) }
              .onSuccess { onAccepted() }
              .onFailure {
                if (it is CancellationException && it !is TimeoutCancellationException) throw it
                errorMsg.value = it.userText()
              }
            busy.value = false
          }
        }
      } else {
        // The dispense controls are hidden once the prescription is cancelled or every med is
        // done.
        if (r.status != "cancelled" && !r.meds.all { it.done }) {
          // Lists open meds with a positive quantity that are not marked none and whose avail
          // reports expired. A null avail counts as not expired.
          val expiredBase = openMeds
            .filter { (qty[it.i]?.toIntOrNull() ?: 0) > 0 && it.i !in none && it.avail?.expired == true }
            .map { it.name }
          // Confirming runs give() anyway. Dismissing only closes the dialog, leaving the picks in
          // place.
          if (askExpired.value) {
            AlertDialog(
              onDismissRequest = { askExpired.value = false },
              confirmButton = {
                TextButton(
                  onClick = {
                    askExpired.value = false
                    give()
                  },
                ) { Text(tr("Give anyway", "তারপরও দিন")) }
              },
              dismissButton = {
                TextButton(onClick = { askExpired.value = false }) { Text(tr("Let me check", "যাচাই করে আসি")) }
              },
              title = { Text(tr("Expired medicine?", "এক্সপায়ার্ড ওষুধ?")) },
              text = { Text(expiredBase.joinToString(", ")) },
            )
          }
          val picked = qty.values.any { (it.toIntOrNull() ?: 0) > 0 }
          // Example: every qty is "0" or blank, none is empty and untold is 1. Then tellOnly is
          // true, the button reads "Tell the patient", and the send carries no quantities.
          val tellOnly = !picked && (none.isNotEmpty() || r.untold > 0)
          // Enabled only when not busy and there is either a pick or something to tell, which
          // keeps an empty dispense from being sent.
          Button(
            onClick = {
              if (expiredBase.isNotEmpty()) {
                askExpired.value = true
              } else {
                give()
              }
            },
            modifier = Modifier.fillMaxWidth().height(48.dp).testTag("dispense_save"),
            enabled = !busy.value && (picked || tellOnly),
            shape = RoundedCornerShape(12.dp),
          ) {
            // A spinner replaces the label while busy, so repeated taps have nothing to show until
            // the call finishes.
            if (busy.value) {
              CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
              Text(if (tellOnly) tr("Tell the patient", "রোগীকে জানান") else tr("Save", "সেভ করুন"))
            }
          }
        }
      }
      // The order steps appear only after the order is out of the accept stage.
      if (ord != null && !accepting) {
        OrderStepsPart(ord, onAccepted, onStale)
      }
    }
  }
}
