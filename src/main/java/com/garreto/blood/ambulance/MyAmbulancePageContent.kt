/*
 * Chooses which ambulance work pane to draw from the main part of a WorkKey, using its sub part as
 * the tab and its id to open one record. The car list feeds each pane and is turned into labels
 * for the calls and trip history views. Refresh is bumped when the calls section goes back, and
 * its current value is handed to the fleet map. A main value that matches no branch draws nothing
 * inside the keyed block.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.pay.BizPayCard
import com.garreto.blood.work.WorkKey
import com.garreto.blood.work.report.AmbulanceAccounts

/**
 * `hard` keys the whole page, so bumping it rebuilds the content from scratch.
 */
class MyAmbulancePageContent(
  private val cars: List<Ambulance>,
  private val hard: MutableIntState,
  private val refresh: MutableIntState
) {
  @Composable
  operator fun ColumnScope.invoke(workKey: WorkKey, workPage: (String) -> Unit) {
    // Remembered state inside this block, such as liveCalls, is dropped and starts empty again
    // whenever hard changes.
    key(hard.intValue) {
      val pad = Modifier.padding(16.dp)
      when (workKey.main) {
        "calls" -> Column(
          modifier = pad, verticalArrangement = Arrangement.spacedBy(12.dp),
          horizontalAlignment = Alignment.Start
        ) {
          // Ids reported by the calls section, handed on to the trip history.
          var liveCalls by remember { mutableStateOf<Set<String>>(emptySet()) }
          // Maps each car id to its label, so two cars give a two-entry map; if an id repeats,
          // only the last car's label is kept.
          val carLabels = cars.associate { it.id to carLabel(it) }
          // With no sub part, the calls section opens on the new tab.
          AmbulanceCallsSection(
            carLabels = carLabels, tab = workKey.sub ?: "new",
            onLiveIds = { liveCalls = it }, callId = workKey.id,
            onBack = { refresh.intValue++ }
          )
          // Trip history sits beneath the calls section.
          if (workKey.sub == "done")
            // This is built as a list of pairs in car order, not from the map above, so repeated
            // ids are all kept here.
            AmbTripHistory(false, cars.map { it.id to carLabel(it) }, liveCalls)
        }
        "receipts" -> Column(
          modifier = pad, verticalArrangement = Arrangement.spacedBy(12.dp),
          horizontalAlignment = Alignment.Start
        ) {
          // Only cars whose status is exactly approved reach any receipts tab.
          val approved = cars.filter { it.status == "approved" }
          // Any sub other than payments, due or day, null included, falls to boost receipts;
          // payment subtitles drop a blank name or vehicle number, so a car with only a name shows
          // no separator.
          when (workKey.sub) {
            "payments" -> approved.forEach { c ->
              BizPayCard("ambulance", c.id, subtitle = listOf(c.name, c.vehicleNo)
                .filter(String::isNotBlank).joinToString(" · "), testTag = "amb_pay_${c.id}")
            }
            "due" -> AmbReceipts(approved) { car -> AmbReceiptRow(car, AmbRcpType.DUE) }
            "day" -> AmbReceipts(approved) { car -> AmbReceiptRow(car, AmbRcpType.DAILY) }
            else -> AmbReceipts(approved) { car -> AmbReceiptRow(car, AmbRcpType.BOOST) }
          }
        }
        "accounts" -> AmbulanceAccounts(workKey.sub ?: "summary")
        "where" -> FleetMapPage(workPage, refresh.intValue)
        "expenses" -> AmbExpensesPane(workKey.sub, cars)
        "scheduled" -> AmbSchedPane(workKey.sub, workKey.id, false, null, cars, workPage)
      }
    }
  }
}
