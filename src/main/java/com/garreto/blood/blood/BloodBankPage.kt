/*
 * Builds the work pages for a blood bank (or org) that the user runs and for the bank's staff,
 * both laid out by WorkFrame. It also builds a removal control with a confirm dialog.
 * BloodBankPage looks up the bank in MyWork.summary by the bankId of biz and passes the bank's
 * status to the menu. It routes the "add" and "edit" targets to MyBloodBanksSection overlays drawn
 * after the frame. Refreshes run on a remembered coroutine scope. BankStaffPage fills its panes
 * only while a staff record exists and the business is not closed.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.work.DangerZone
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.PaneFit
import com.garreto.blood.work.StaffBankStock
import com.garreto.blood.work.WorkFrame
import com.garreto.blood.work.WorkNav
import com.garreto.blood.work.info.PreviewPart
import com.garreto.blood.work.menus.MenuCtx

// Mains that lay out their own list pane.
private val LIST_MAINS = setOf("requests", "camps", "members")

// Work page of a blood bank (or org) the user runs.
@Composable
fun BloodBankPage(profile: Profile, biz: MyBiz?, onBack: () -> Unit, onSwitch: (String) -> Unit) {
    val bankId = biz?.bankId
    // bank is null when biz is null, when bankId is null, or when no summary entry has that id;
    // MenuCtx then gets a null status.
    val bank = MyWork.summary.value.bloodBanks.firstOrNull { it.id == bankId }
    var atKey by remember { mutableIntStateOf(0) }
    var addOpen by remember { mutableStateOf(false) }
    var editOpen by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Each call launches a new coroutine on the remembered scope, so callbacks can trigger a
    // refresh without suspending themselves.
    val refreshWork: () -> Unit = { scope.launch { this.refreshWork() } }
    // Bumps atKey before leaving, so the same counter that changes after an edit also changes on
    // every reset.
    val resetSlot: () -> Unit = { atKey++; onBack() }
    // A single remembered state object is handed to both the extra slot and the pane, so both work
    // on the same counter.
    val reload = remember { mutableIntStateOf(0) }
    // fitOf sends mains listed in LIST_MAINS to PaneFit.SELF and all others to SCROLL; for
    // example, "camps" gives SELF and any other main gives SCROLL.
    WorkFrame(
        biz,
        if (biz?.org == true) "org" else "bloodbank",
        MenuCtx(bank?.status),
        onBack,
        onSwitch,
        refreshWork,
        fitOf = { k -> if (k.main in LIST_MAINS) PaneFit.SELF else PaneFit.SCROLL },
        onTarget = {
            when (it) {
                "add" -> { addOpen = true; true }
                "edit" -> {
                    // Returns true even when the dialog stays shut, so "edit" on a suspended bank
                    // or with no bankId is still treated as handled.
                    if (bankId != null && bank?.status != "suspended") editOpen = true
                    true
                }
                else -> false
            }
        },
        bodySlot = { _ -> Column { BloodBankPageContent(bankId, profile, refreshWork, resetSlot, biz) } },
        footerSlot = { part, _, _ ->
            Column { BloodBankPageSection5(bankId, biz, profile, resetSlot, refreshWork, bank)(this, part) { } }
        },
        extraSlot = { part, _ ->
            Column { BloodBankPageSection6(bankId, biz, profile, resetSlot, bank, reload)(this, part) { } }
        },
        pane = { k, _, m ->
            Column(m) {
                BloodBankPageSection7(bankId, biz, bank, reload, profile)(this, k) { WorkNav.target.value = it }
            }
        },
    )
    if (addOpen) {
        // The add overlay is drawn after WorkFrame; onAdded clears the flag first and then
        // refreshes.
        MyBloodBanksSection(profile, mode = "none", startAdding = true, onAdded = { addOpen = false; refreshWork() })
    }
    if (editOpen && bankId != null) {
        // Requires bankId again because the flag alone does not guarantee it; on completion it
        // closes, bumps atKey and refreshes.
        MyBloodBanksSection(profile, bankId, "none", startEditing = true, onEdited = {
            editOpen = false
            atKey++
            refreshWork()
        })
    }
}

/**
 * Shows a removal button for bank b, with state shared between the button and the dialog: confirm
 * opens the dialog, busy marks a running removal and err holds the last error text.
 */
@Composable
internal fun BankRemovePart(b: BloodBank, onRemoved: () -> Unit) {
    val scope = rememberCoroutineScope()
    val confirm = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxWidth().testTag("bank_remove_part"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SmallNote(
            tr(
                "Patients will no longer find it. You can add it again later.",
                "\u09b0\u09cb\u0997\u09c0\u09b0\u09be \u0986\u09b0 \u0996\u09c1\u0981\u099c\u09c7 \u09aa\u09be\u09ac\u09c7\u09a8 \u09a8\u09be\u0964 \u09aa\u09b0\u09c7 \u0986\u09ac\u09be\u09b0 \u09af\u09cb\u0997 \u0995\u09b0\u09be \u09af\u09be\u09af\u09bc\u0964"
            )
        )
        // Enabled only while the bank is not suspended and no removal is running; clicking it only
        // opens the confirm dialog.
        DangerZone(
            tr(
                "Remove this blood bank",
                "\u098f\u0987 \u09ac\u09cd\u09b2\u09be\u09a1 \u09ac\u09cd\u09af\u09be\u0982\u0995 \u09b8\u09b0\u09bf\u09af\u09bc\u09c7 \u09a6\u09bf\u09a8"
            ),
            b.status != "suspended" && !busy.value,
            testTag = "bank_remove",
            onClick = { confirm.value = true },
        )
        ErrorText(err.value)
    }
    if (confirm.value) {
        // Both dialog buttons receive the same busy and confirm states; err and onRemoved go only
        // to the confirm button.
        AlertDialog(
            // Stays open while the removal is running.
            onDismissRequest = { if (!busy.value) confirm.value = false },
            confirmButton = { BankRemovePart3(scope, b, onRemoved, busy, confirm, err) },
            dismissButton = { BankRemovePart4(confirm, busy) },
            title = {
                Text(
                    tr(
                        "Remove this blood bank",
                        "\u098f\u0987 \u09ac\u09cd\u09b2\u09be\u09a1 \u09ac\u09cd\u09af\u09be\u0982\u0995 \u09b8\u09b0\u09bf\u09af\u09bc\u09c7 \u09a6\u09bf\u09a8"
                    )
                )
            },
            text = { Text(b.name, style = MaterialTheme.typography.bodyMedium) },
        )
    }
}

// Work page for staff of a blood bank.
@Composable
fun BankStaffPage(biz: MyBiz?, onBack: () -> Unit, onSwitch: (String) -> Unit) {
    val s = biz?.staff
    // A missing staff record or a null bizClosed counts as open, so the menu gets "approved".
    val bizClosed = s?.bizClosed == true
    WorkFrame(
        biz,
        "bank-staff",
        MenuCtx(if (bizClosed) "closed" else "approved", setOf()),
        onBack,
        onSwitch,
        {},
        fitOf = { k -> if (k.main == "mine") PaneFit.SCROLL else PaneFit.SELF },
        extraSlot = { p, _ ->
            if (biz != null) when (p) {
                "about" -> SmallNote(biz.name)
                "preview" -> PreviewPart(biz)
            }
        },
        pane = { key, _, m ->
            if (s != null && !bizClosed) Column(m) {
                // The "mine" main, which fitOf scrolls, shows the stock log for the staff's bizId.
                // Every other main shows StaffBankStock.
                if (key.main == "mine") BankStockLog(s.bizId, staff = true)
                else StaffBankStock(staff = s)
            }
        },
    )
}
