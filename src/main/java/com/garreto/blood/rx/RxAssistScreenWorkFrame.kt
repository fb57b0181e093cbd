/*
 * Renders the assistant's work area for one WorkKey. With no doctor, it shows either the error or
 * the not-an-assistant state and then stops. With a doctor, it picks a pane from the key's main
 * section and passes the doctor's uid to that pane. The key's sub and id narrow the pane down: a
 * payments sub-tab, a bookings segment, a package view, or a chamber filter. The frame only reads
 * errorMsg. The today tab's chamber callback writes the chambers it reports into queueChambers.
 */
package com.garreto.blood.rx

import com.garreto.blood.work.ChamberAbsenceCards
import com.garreto.blood.work.ChamberDayControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.doctor.appointment.AppointmentsList
import com.garreto.blood.doctor.appointment.TodayPatientsTab
import com.garreto.blood.doctor.packages.PackagesPane
import com.garreto.blood.invoice.BizInvoicesPanel
import com.garreto.blood.pay.BizPayCard
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.WorkKey
import com.garreto.blood.work.WorkUnit

/**
 * The pkgs flag feeds both the bookings queue and the today tab's packages. The payOn flag feeds
 * both queueAuto and pkgGive, so one switch changes two panes.
 */
internal class RxAssistScreenWorkFrame(
  private val doc: RxDoctor?,
  private val d: List<RxDoctor>?,
  private val pkgs: Boolean,
  private val payOn: Boolean,
  private val queueChambers: androidx.compose.runtime.MutableState<List<Pair<String, String>>>,
  private val errorMsg: androidx.compose.runtime.MutableState<String?>,
  private val biz: MyBiz,
  private val units: List<WorkUnit>
) {
  @Composable
  operator fun invoke(
    workFrame: ColumnScope,
    k: WorkKey,
    unused: (String) -> Unit
  ) {
    // The local copy lets the null check smart-cast, so doctor.uid below needs no null handling.
    val doctor = doc
    if (doctor == null) {
      // No doctor: show the error if any, nothing while the list is null,
      // otherwise the not-an-assistant state.
      when {
        // An error wins over the list: it is shown even when d is already non-null.
        errorMsg.value != null -> Column(
          Modifier.padding(16.dp),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start
        ) { ErrorText(errorMsg.value) }
        d != null -> EmptyState(
          R.drawable.ic_group_round,
          tr("You're not an assistant yet", "আপনি এখনো কারো সহকারী নন"),
          tr(
            "Ask the doctor to add your email as an assistant.",
            "ডাক্তারকে বলুন আপনার ইমেইল সহকারী হিসেবে যোগ করতে।"
          ),
          Modifier.fillMaxWidth().padding(top = 32.dp)
        )
      }
      return
    }
    // Keyed on the doctor so the pane's state is tied to that doctor.
    key(doctor.uid) {
      // Only "receipts", "bookings", "packages" and "patients" are matched by name. Any other main
      // value, including an unknown one, falls to the today's-patients tab.
      when (k.main) {
        "receipts" -> {
          // Payments sub-tab shows the pay card, otherwise today's receipts.
          Column(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
          ) {
            // Any sub other than "payments", null included, shows today's receipts instead.
            if (k.sub == "payments") {
              BizPayCard("chamber", doctor.uid, true, AssistText.INSTANCE.payNote(), "assist_pay_card")
            } else {
              Text(
                AssistText.INSTANCE.todayReceipts(), style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
              )
              BizInvoicesPanel("chamber", doctor.uid, null, false)
            }
          }
        }
        "bookings" -> AppointmentsList(
          "provider", "", null, doctorUid = doctor.uid, fixedSeg = k.sub ?: "new", withQueue = pkgs,
          queueAuto = payOn, initialSelId = k.id
        )
        "packages" -> PackagesPane(doctor.uid, false, k.sub)
        "patients" -> RxPatientsPane(doctor.uid, null)
        else -> TodayPatientsTab(doctor.uid, false, "", false, chamberFilter = k.sub, onChambers = { chambers -> queueChambers.value = chambers }, packages = pkgs, pkgGive = payOn) {
          // The assistant runs the day of the chambers shown: absences, then open, break or closed.
          ChamberAbsenceCards(biz)
          // A null sub keeps every unit. A sub such as "c1" keeps only units whose chamberKey is
          // "c1", matching the chamberFilter given to the tab.
          ChamberDayControls(units.filter { k.sub == null || it.chamberKey == k.sub })
        }
      }
    }
  }
}
