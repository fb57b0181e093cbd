/*
 * Renders the body of a card for one of the user's blood banks, picking blocks by the part string,
 * the showStock flag and the bank's status. The buttons take no action of their own: they write to
 * MutableState holders passed in by the caller (editing, staffOf, openStats, reload, infoMsg). A
 * "suspended" status hides the edit and stock controls, and only an "approved" bank gets the staff
 * button.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.account.DocsNeededNotice
import com.garreto.blood.account.VerifyDocs
import com.garreto.blood.ambulance.CallStatsBlock
import com.garreto.blood.ambulance.StatusReasonLine
import com.garreto.blood.ambulance.statusText
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.listings.ListingText
import com.garreto.blood.support.AppealButton
import com.garreto.blood.work.ChangeNote
import com.garreto.blood.work.StaffButton
import com.garreto.blood.work.StockEditor

import org.json.JSONObject

/**
 * Card body for one of the user's own blood banks; [part] selects which blocks are shown
 * and [showStock] enables the stock editor.
 */
class BloodBankSectionItem(
    private val bank: BloodBank,
    private val part: String,
    private val showStock: Boolean,
    private val editing: MutableState<BloodBank?>,
    private val reload: MutableIntState,
    private val infoMsg: MutableState<String?>,
    private val staffOf: MutableState<BloodBank?>,
    private val stats: MutableState<Map<String, JSONObject>>,
    private val openStats: MutableState<String?>,
) {
    /**
     * Declared as a ColumnScope extension, so it can only be called from inside a Column.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            modifier = Modifier.fillMaxWidth().padding(14.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(bank.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    SmallNote("${BloodBankInfo.kind(bank.kind)} · ${statusText(bank.status)}")
                    StatusReasonLine(bank.status, bank.statusReason)
                    ChangeNote(bank.change)
                }
                // The edit icon appears only for part "all" and a bank that is not suspended;
                // tapping it stores this bank in the shared editing state.
                if (part == "all" && bank.status != "suspended") IconButton(onClick = { editing.value = bank }) { Icon(Icons.Default.Edit, null) }
            }
            // Appeal is offered for both suspended and rejected banks, whatever the part.
            if (bank.status == "suspended" || bank.status == "rejected") AppealButton("bloodbank")
            if (part == "all") {
                // When the docs notice fires its callback, the shared reload counter is
                // incremented, for example from 3 to 4.
                DocsNeededNotice("bloodbank", bank.id, VerifyDocs.bloodBank(bank.kind), bank.docsMissing, bank.docsRequested, bank.docsNote) { reload.intValue++ }
            }
            if (part == "about") {
                if (bank.hoursText.isNotBlank()) SmallNote(bank.hoursText)
                // Editing from the about part uses the same editing state as the icon above, and
                // is likewise hidden when suspended.
                if (bank.status != "suspended") OutlinedButton(onClick = { editing.value = bank }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("bank_edit")) { Text(tr("Edit details", "আপনার তথ্য সম্পাদনা করুন"), fontWeight = FontWeight.SemiBold) }
            }
            if (showStock && bank.status != "suspended") {
                // Keyed on bank, so a new bank value resets the local copy and drops any unsaved
                // stock edits.
                val cur = remember(bank) { mutableStateOf(bank) }
                // Org kinds get a note instead of the editor. For other kinds, each save replaces
                // the copy's extras with the new stock and posts a message to infoMsg.
                if (bank.kind == "org") SmallNote(ListingText.clubNoStock())
                else StockEditor(cur.value, { x -> cur.value = cur.value.copy(extras = cur.value.extras.withStock(x)); infoMsg.value = tr("Stock saved", "স্টক সেভ হয়েছে") })
            }
            if (part == "all" && bank.status == "approved") StaffButton(bank, { staffOf.value = bank })
            // Tapping toggles openStats: with "b1" open, tapping b1 clears it to null and tapping
            // b2 sets "b2". As a result, only one bank's stats stay open among items that share
            // the state.
            if (part == "all") stats.value[bank.id]?.let { s -> CallStatsBlock(s, openStats.value == bank.id) { openStats.value = if (openStats.value == bank.id) null else bank.id } }
        }
    }
}
