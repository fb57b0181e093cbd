/*
 * Compose dialogs and small widgets for the community screens: a dismissible guidance notice, an
 * "Edited" label, a generic text editor, a report confirmation and the professional badge form.
 * The notice stores its hidden flag through Dismissed under a key built from the service name. The
 * two form dialogs keep their inputs in remembered state and run a suspend save in a coroutine
 * from rememberCoroutineScope. Dismissal is blocked while that save is running. The badge form
 * checks name, gender, degrees and, when needed, documents before calling Community.applyBadge,
 * and it can swap itself for an acknowledgement dialog that calls onApplied.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.DocPhotosField
import com.garreto.blood.account.VerifyDocs
import com.garreto.blood.core.Dismissed
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.TitleGuard
import kotlinx.coroutines.launch

/** Dismissible notice that answers are general guidance, not a diagnosis. */
@Composable
fun EmergencyNotice(service: String = "health") {
    val ctx = LocalContext.current
    val key = "advice_$service"
    // The stored flag is read only on first composition and then kept by remember. With the
    // default service, the key is "advice_health".
    var hidden by remember { mutableStateOf(Dismissed.isOn(ctx, key)) }
    if (hidden) return
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AppIcon(
                R.drawable.ic_info, null, Modifier.size(20.dp),
                MaterialTheme.colorScheme.onSecondaryContainer,
            )
            Spacer(Modifier.width(10.dp))
            Text(
                tr(
                    "Answers here are general guidance, not a diagnosis.",
                    "এখানের উত্তর সাধারণ পরামর্শ, রোগ নির্ণয় নয়।",
                ),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall,
            )
            // The flag is persisted before it is hidden locally, so the notice stays gone now and
            // on any later composition that reads Dismissed again.
            IconButton(onClick = { Dismissed.set(ctx, key); hidden = true }, modifier = Modifier.size(32.dp)) {
                Text("x")
            }
        }
    }
}

/** Small "Edited" label. */
@Composable
fun EditedNote() {
    Text(
        tr("Edited", "সম্পাদিত"),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** Pre-filled text editor dialog. */
@Composable
fun EditTextDialog(
    title: String,
    initial: String,
    minHeightDp: Int,
    onDismiss: () -> Unit,
    extraInitial: String? = null,
    onSave: suspend (String, String?) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // These remember calls take no keys, so a new initial or extraInitial passed after the first
    // composition does not reset the fields.
    var text by remember { mutableStateOf(initial) }
    var extra by remember { mutableStateOf(extraInitial ?: "") }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // While a save is running, both an outside dismiss and the Close button are ignored.
    FormDialog(
        title = title,
        onDismiss = { if (!saving) onDismiss() },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Optional second field, shown only when a starting value was given.
                if (extraInitial != null) {
                    // When extraInitial is null, extra stays empty and is neither shown nor passed
                    // to onSave.
                    OutlinedTextField(
                        value = extra, onValueChange = { extra = it },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                OutlinedTextField(
                    value = text, onValueChange = { text = it },
                    modifier = Modifier.fillMaxWidth().height(minHeightDp.dp),
                )
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                scope.launch {
                    // After a successful save, saving stays true, so Save and Close remain
                    // disabled and dismissal stays blocked.
                    saving = true; error = null
                    try {
                        // The second argument is null exactly when no extra field was shown.
                        onSave(text, if (extraInitial != null) extra else null)
                    } catch (t: Throwable) {
                        // Only a failure resets saving, which allows a retry. A Throwable with a
                        // null message leaves no error text shown.
                        error = t.message
                        saving = false
                    }
                }
            }, enabled = !saving) { Text(if (saving) "Saving..." else "Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !saving) { Text("Close") } },
    )
}

/** Confirmation dialog before reporting content. */
@Composable
fun ReportDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Both an outside tap and Cancel call onDismiss. Only the Report button calls onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text("Report") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Report") },
        text = { Text("Report this content?") },
    )
}

/** Application form for a professional badge, or a correction of an approved one. */
@Composable
fun BadgeApplyDialog(
    onDismiss: () -> Unit,
    onApplied: (String) -> Unit,
    state: BadgeState? = null,
    name: String = "",
) {
    val scope = rememberCoroutineScope()
    // Correction mode applies only when state exists with status "approved". A null state or any
    // other status is treated as a new application.
    val correction = state?.status == "approved"
    // The state holders are kept as MutableState objects so BadgeApplyDialogContent can read and
    // write them, while the delegates here see the same values.
    val typeState = remember { mutableStateOf(state?.type ?: "doctor") }
    var type by typeState
    val systemsOn = Practice.rememberOn("practice_systems")
    val systemState = remember { mutableStateOf(Practice.system(state?.system)) }
    var system by systemState
    // This is fixed at first composition and serves as the baseline for detecting a changed system
    // in a correction.
    val oldSystem = remember { Practice.system(state?.system) }
    val systemTouchedState = remember { mutableStateOf(false) }
    var systemTouched by systemTouchedState
    // This is true only when the practice-systems flag is on and the chosen type is "doctor".
    val withSystem = systemsOn && type == "doctor"
    val regNoState = remember { mutableStateOf(state?.regNo ?: "") }
    var regNo by regNoState
    val workplaceState = remember { mutableStateOf(state?.workplace ?: "") }
    var workplace by workplaceState
    val genderState = remember { mutableStateOf(state?.gender ?: "") }
    var gender by genderState
    val degreesState = remember { mutableStateOf(state?.degrees ?: "") }
    var degrees by degreesState
    val docsState = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var docs by docsState
    val titlesOn = TitleGuard.rememberOn()
    // Doctors are checked against the picked system when systems are on, otherwise the saved one.
    val shownSystem = if (type == "doctor") {
        // For example, with systems off, type "doctor" and no saved system, this gives "". Any
        // type other than doctor gives null, which reaches the content as "" through orEmpty.
        if (withSystem) system else state?.system ?: ""
    } else {
        null
    }
    val nameErr = TitleGuard.nameError(name, type, shownSystem, titlesOn)
    val nameHint = TitleGuard.nameHint(type, shownSystem, titlesOn)
    val degreesErr = TitleGuard.degreesError(degrees, type, shownSystem, titlesOn)
    var busy by remember { mutableStateOf(false) }
    val errorMsgState = remember { mutableStateOf<String?>(null) }
    var errorMsg by errorMsgState
    var reverified by remember { mutableStateOf(false) }

    // After a submit that needs review, the form is replaced entirely. Both OK and an outside tap
    // report the current type through onApplied.
    if (reverified) {
        AlertDialog(
            onDismissRequest = { onApplied(type) },
            confirmButton = { TextButton(onClick = { onApplied(type) }) { Text("OK") } },
            title = { Text("Badge updated") },
            text = { Text("Your badge will be verified again.") },
        )
        return
    }

    val title = if (correction) {
        tr("Correct badge details", "ব্যাজের তথ্য সংশোধন")
    } else {
        tr("Professional badge", "পেশাদার ব্যাজ")
    }
    FormDialog(
        title = title,
        onDismiss = { if (!busy) onDismiss() },
        content = {
            BadgeApplyDialogContent(
                correction, withSystem, oldSystem, nameHint, nameErr, name, degreesErr, typeState, systemState,
                systemTouchedState, regNoState, workplaceState, genderState, degreesState, shownSystem.orEmpty(),
                docsState, errorMsgState,
            )()
        },
        confirmButton = {
            TextButton(onClick = {
                val sys = if (withSystem && (!correction || systemTouched)) system else null
                if (nameErr != null) {
                    // The checks stop at the first failure, so only one message is shown at a
                    // time.
                    errorMsg = nameErr
                    return@TextButton
                }
                if (gender.isBlank()) {
                    errorMsg = tr("Choose your gender", "লিঙ্গ বেছে নিন")
                    return@TextButton
                }
                if (degreesErr != null) {
                    errorMsg = degreesErr
                    return@TextButton
                }
                // Documents are required for a new application or a changed system.
                if (!correction || sys != null && sys != oldSystem) {
                    // sys is non-null only when systems apply and either this is a new application
                    // or the picker was touched. For example, a correction where the system was
                    // changed from the saved one needs documents for VerifyDocs.badge(type, sys),
                    // while an untouched correction skips this check.
                    val missing = VerifyDocs.missing(VerifyDocs.badge(type, sys), docs)
                    if (missing != null) {
                        errorMsg = missing
                        return@TextButton
                    }
                }
                scope.launch {
                    busy = true; errorMsg = null
                    try {
                        // A true result switches to the acknowledgement dialog. A false result
                        // calls onApplied immediately.
                        val needsReview = Community.applyBadge(type, regNo, workplace, docs, sys, gender, degrees)
                        if (needsReview) reverified = true else onApplied(type)
                    } catch (t: Throwable) {
                        // A null message clears errorMsg, so a failure can show no text.
                        errorMsg = t.message
                    } finally {
                        // Unlike EditTextDialog, busy is reset after every outcome, including
                        // success.
                        busy = false
                    }
                }
            }, enabled = !busy) { Text(if (correction) "Save" else "Apply") }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy) { Text("Close") } },
    )
}
