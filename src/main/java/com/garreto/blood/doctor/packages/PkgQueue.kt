/*
 * Compose wiring for a package queue kept in PkgQueueState. rememberPkgQueue builds the state,
 * PkgQueueDialogs shows a dialog whenever the state's giving or picking field is set, and
 * PkgQueueError shows its error. Each dialog closes by setting its field back to null, so those
 * fields alone decide what is on screen.
 */
package com.garreto.blood.doctor.packages

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.SmallAction

@Composable
fun PkgQueueError(st: PkgQueueState?) {
    ErrorText(st?.error)
}

@Composable
fun PkgQueueDialogs(q: PkgQueueState, onDoseGivenServerConfirm: (() -> Unit)?) {
    q.giving?.let { target ->
        GivePackageScreen(
            q.doctorUid,
            q.owner,
            q.onlineOk,
            target,
            { q.giving = null },
            onDoseGivenServerConfirm?.let { c ->
                {
                    // Clears giving before running the caller's callback, so the give screen
                    // closes whatever c does; with no callback, GivePackageScreen gets null here.
                    q.giving = null
                    c()
                }
            },
        ) { q.given(it) }
    }
    // picking pairs a queue row with its candidate sales; the row is held so the chosen sale is
    // attached to it.
    q.picking?.let { (row, sales) ->
        PickPackageDialog(
            sales,
            { q.picking = null },
        ) { s ->
            q.attach(row, s)
        }
    }
}

@Suppress("CyclomaticComplexMethod")
@Composable
fun rememberPkgQueue(doctorUid: String?, owner: Boolean, onlineOk: Boolean, onChanged: () -> Unit): PkgQueueState {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on the three inputs, so a change to any of them builds a new state and drops a pending
    // giving or picking. The toast context and onChanged stay as captured when that state was
    // built.
    return remember(doctorUid, owner, onlineOk) {
        PkgQueueState(doctorUid, owner, onlineOk, scope, { Toast.makeText(ctx, it, Toast.LENGTH_SHORT).show() }, onChanged)
    }
}

@Composable
fun PickPackageDialog(list: List<PkgSale>, onDismiss: () -> Unit, onPick: (PkgSale) -> Unit) {
    FormDialog(
        PkgText.pickPkg(),
        onDismiss,
        {
            Column(Modifier.testTag("pkg_pick"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                list.forEach { p ->
                    Row(Modifier.fillMaxWidth().heightIn(min = 48.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Blank parts are dropped before joining, so a sale with no patient starts
                        // with its name rather than with a separator.
                        Text(
                            listOf(p.patient?.name ?: "", p.name, PkgText.left(p.left))
                                .filter { it.isNotBlank() }
                                .joinToString(" · "),
                            Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold,
                        )
                        SmallAction(PkgText.attachBtn(), null, { onPick(p) }, Modifier.testTag("pkg_pick_go"), true)
                    }
                }
            }
        },
        {},
        {},
    )
}
