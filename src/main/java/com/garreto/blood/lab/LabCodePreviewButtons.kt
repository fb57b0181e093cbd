/*
 * Picks the action for a lab code preview. With an open order, only a Show button appears.
 * Otherwise, a confirm button hands the ticked tests to onConfirm.
 */
package com.garreto.blood.lab

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.tr
import com.garreto.blood.rx.LabCodePreview
import com.garreto.blood.rx.LabOrder

@Composable
internal fun LabCodePreviewButtons(
    preview: LabCodePreview,
    busy: Boolean,
    onShow: (LabOrder) -> Unit,
    onConfirm: (List<String>, Boolean) -> Unit,
    picked: MutableState<Set<String>>,
) {
    val open = preview.open
    if (open != null) {
        // An order is already open for this code: offer to show it instead of creating another.
        TextButton(
            onClick = { onShow(open) },
            modifier = Modifier.testTag("code_open"),
            enabled = !busy,
        ) { Text(tr("Show", "দেখাই")) }
    } else {
        // Tests go out in preview.tests order, not tick order. The flag tells onConfirm a report
        // already exists, and the button stays disabled until at least one test is ticked.
        TextButton(
            onClick = { onConfirm(preview.tests.filter { it in picked.value }, preview.last != null) },
            modifier = Modifier.testTag("code_confirm"),
            enabled = !busy && picked.value.isNotEmpty(),
        ) { ConfirmLabel(busy, preview) }
    }
}
