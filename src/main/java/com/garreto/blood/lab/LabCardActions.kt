/*
 * Renders one primary action button for a lab order, chosen by the primary key string. The
 * "sample" and "release" keys launch sampleTaken or releaseHeld in the given scope, passing the
 * shared busy-id, error and info states. The "view", "confirm" and "report" keys only write the
 * order or its id into viewing, confirming or entering, and the caller reacts to that state. Each
 * click lambda is remembered, keyed on the values it captures, so recompositions reuse it until
 * those values change.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.rx.LabOrder
import kotlinx.coroutines.CoroutineScope

/**
 * The "sample" and "release" buttons are disabled whenever busyId holds any value, so while it is
 * set no card sharing that state can start either action.
 */
@Composable
fun LabCardActions(primary: String, order: LabOrder, scope: CoroutineScope, onChanged: () -> Unit, busy: Boolean, confirming: MutableState<LabOrder?>, busyId: MutableState<String?>, errorMsg: MutableState<String?>, infoMsg: MutableState<String?>, entering: MutableState<LabOrder?>, releasing: MutableState<LabOrder?>, releaseCancelled: MutableState<String?>, viewing: MutableState<String?>) {
    // Any primary value other than the five listed keys matches no branch and renders nothing.
    when (primary) {
        "sample" -> com.garreto.blood.work.PrimaryAction(
            tr("Sample taken", "নমুনা নিয়েছি"), R.drawable.ic_check_circle,
            remember(scope, order, onChanged) { { sampleTaken(scope, order, onChanged, busyId, errorMsg, infoMsg) } },
            busy = busy,
            enabled = busyId.value == null
        )
        "view" -> com.garreto.blood.work.PrimaryAction(tr("View", "দেখুন"), R.drawable.ic_list_alt,
            remember(order) { { viewing.value = order.id } })
        "confirm" -> com.garreto.blood.work.PrimaryAction(tr("Confirm time", "সময় নিশ্চিত করুন"), R.drawable.ic_check_circle,
            remember(order) { { confirming.value = order } })
        "release" -> com.garreto.blood.work.PrimaryAction(
            tr("Send report", "রিপোর্ট পাঠান"), R.drawable.ic_send,
            remember(order, scope, onChanged) { { releaseHeld(order, scope, releasing, onChanged, busyId, errorMsg, infoMsg, releaseCancelled) } },
            busy = busy,
            enabled = busyId.value == null
        )
        "report" -> com.garreto.blood.work.PrimaryAction(tr("Give report", "রিপোর্ট দিন"), R.drawable.ic_edit_note,
            remember(order) { { entering.value = order } })
    }
}
