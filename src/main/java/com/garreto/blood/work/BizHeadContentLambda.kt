/*
 * Draws a business header as a title row above an indented state row, with an optional settings
 * gear at the end of the state row. The title row gets the business list, the switch, refresh,
 * contact and info callbacks, and the new-order keys. The state row picks one case, first match
 * wins: a view-only line, a driver line, an ambulance line, a home-care line, a pending listing
 * status, a loading skeleton, an empty-chamber text, or one line per unit drawn by role. Each unit
 * line reads its figures from the summary or from the chamber's live queue.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.ambulance.AmbHeadState
import com.garreto.blood.ambulance.DriverHeadState
import com.garreto.blood.work.settings.BankDayOffLine

/**
 * Every input is a constructor val, so invoke only reads them and keeps no state of its own;
 * changed data needs a new instance.
 */
internal class BizHeadContentLambda(
    private val biz: MyBiz,
    private val all: List<MyBiz>,
    private val onSwitch: (MyBiz) -> Unit,
    private val onRefresh: (() -> Unit)?,
    private val onContact: (() -> Unit)?,
    private val onInfo: ((MyBiz?) -> Unit)?,
    private val newKeys: Set<String>,
    private val contactDot: Boolean,
    private val contactLabel: String?,
    private val dims: HeadDims,
    private val onSettings: (() -> Unit)?,
    private val rows: List<WorkBiz>,
    private val state: String,
    private val now: Long,
    private val viewLine: StateWhy?,
    private val role: String,
    private val summary: WorkSummary,
    private val block: WorkBlock,
    private val loading: Boolean,
    private val units: List<WorkUnit>,
    private val cs: ColorScheme,
    private val busyId: String?,
    private val live: Boolean,
    private val onChanged: (() -> Unit)?,
) {
    @Composable
    operator fun invoke() {
      // testTagsAsResourceId exposes "biz_head" and the tags below it as resource ids, so UI tests
      // can find these nodes.
      Column(
          Modifier.fillMaxWidth().semantics { testTagsAsResourceId = true }.testTag("biz_head")
              .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 6.dp),
          verticalArrangement = Arrangement.spacedBy(8.dp),
          horizontalAlignment = Alignment.Start,
      ) {
        // Title row; the info action opens without a preselected business.
        BizHeadTitle(
            biz,
            all,
            onSwitch,
            onRefresh,
            onContact,
            onInfo?.let { info -> remember(info) { { info(null) } } },
            freshIds = newKeys,
            staffActive = contactDot,
            contactLabel = contactLabel,
        )
        // State of the business, indented under the title, with the settings gear trailing it.
        Row(
            Modifier.padding(start = dims.indent).testTag("biz_head_state"),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
          // With weight(1f, fill = false), the column can shrink so the trailing gear keeps its
          // room, but it does not stretch when its content is short.
          Column(
              Modifier.weight(1f, fill = false),
              verticalArrangement = Arrangement.spacedBy(4.dp),
              horizontalAlignment = Alignment.Start,
          ) {
            // First listing status among the rows that has something to explain.
            val listingWhy = rows.firstNotNullOfOrNull { StateWhys.listing(it.listingStatus) }
            when {
              // Branch order matters: state is checked before role, so state "car" with role
              // "ambulance" still shows the driver line.
              state == "view" -> ViewOnlyState(biz, rows, now, viewLine)
              state == "car" -> DriverHeadState(rows)
              role == "ambulance" -> AmbHeadState(summary.ambulances)
              biz.homeCare -> HomeCareHeadLine(now)
              // While a change is pending, the listing's status explains the state.
              block.pending && listingWhy != null ->
                BizStateLine(listingWhy, null, tag = "head_state_listing")
              // The skeleton shows only while nothing has loaded; once units arrive they are drawn
              // even if loading is still true.
              loading && units.isEmpty() -> SkeletonBar(Modifier.fillMaxWidth().height(56.dp))
              // Only chambers get this text when there are no units; other roles with no units
              // fall to the loop and draw nothing.
              role == "chamber" && units.isEmpty() -> androidx.compose.material3.Text(
                  WorkText.noChamberToday(),
                  Modifier.testTag("work_no_chamber_today"),
                  color = cs.onSurfaceVariant,
                  style = MaterialTheme.typography.bodyMedium,
              )
              else -> for (u in units) when (role) {
                "bloodbank" ->
                    if (biz.bankId == null || biz.bankId == u.id) {
                      // A bank on holiday shows its day-off line instead of its day.
                      when {
                        // Reached only when biz.bankId is null, which shows every unit, or when it
                        // equals this unit's id. A holiday unit skips its head line but can still
                        // get a stock row below.
                        u.holiday -> BankDayOffLine(u)
                        else -> summary.bloodBanks.firstOrNull { it.id == u.id }?.let {
                          // body is true only when several units share a header with no fixed
                          // bank, for example 3 units and bankId null; a fixed bankId gives false.
                          // If no summary entry has this id, no head line is drawn.
                          BankHeadLine(it, withName = units.size > 1 && biz.bankId == null, now = now)
                        }
                      }
                      // Stock is checked apart from holiday, and it uses the same multi-unit flag
                      // as the head line.
                      if (u.keepsStock)
                          StockRow(u, units.size > 1 && biz.bankId == null, now, null)
                    }
                "pharmacy", "lab" -> ShopHeadLine(
                    u,
                    ShopFacts.of(role, u.id, summary),
                    busy = busyId == u.id,
                    now = now,
                    action = WorkStatusApi.canPause(role, live),
                )
                // Chamber rows show the live queue.
                else -> ChamberHeadRow(
                    u,
                    com.garreto.blood.doctor.appointment.ChamberQueueNow.of(u.doctorUid, u.chamberKey),
                    now,
                    onChanged ?: {},
                )
              }
            }
          }
          // The gear is drawn only when a settings callback exists, and that callback is its click
          // handler.
          onSettings?.let {
            HeadIconButton(R.drawable.ic_settings_outline, HeadText.settings(),
                tag = "biz_settings_open", onClick = it, buttonSize = 36.dp, iconSize = 22.dp)
          }
        }
      }
    }
}
