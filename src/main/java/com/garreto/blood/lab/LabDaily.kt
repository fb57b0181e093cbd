/*
 * Builds two dialogs on FormDialog: one collects a reason for cancelling a lab order, the other
 * shows a patient and test list from a lab code preview and lets the user choose tests. Each keeps
 * its dialog state in remembered values that it passes to helper composables, and each ignores the
 * dismiss request while loading is true.
 */
package com.garreto.blood.lab

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.garreto.blood.core.Gender
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.rx.LabCodePreview
import com.garreto.blood.rx.LabOrder

@Composable
fun LabCancelDialog(order: LabOrder, onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val reasonState = remember { mutableStateOf<String?>(null) }
    val otherReason = remember { mutableStateOf("") }
    // While loading is true, the dismiss callback does nothing and the Back button is disabled, so
    // the dialog cannot be closed mid-request.
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val t = tr("Can't do these tests?", "পরীক্ষাগুলো করতে পারবেন না?")
    FormDialog(t, { if (!loading.value) onDismiss() }, { LabCancelDialog2(reasonState, otherReason, error)() }, { LabCancelDialogContent(scope, order, onDone, loading, reasonState, error, otherReason) }, { TextButton(onClick = onDismiss, enabled = !loading.value) { Text(tr("Back", "ফিরে যান")) } })
}

@Composable
fun LabCodePreviewDialog(p: LabCodePreview, loading: Boolean, error: String?, onShow: (LabOrder) -> Unit, onConfirm: (List<String>, Boolean) -> Unit, onDismiss: () -> Unit) {
    // Starts with every test selected; remember has no key, so a new p keeps the old selection.
    val selected = remember { mutableStateOf(p.tests.toSet()) }
    val age = p.patientAge?.let { tr("$it years", "${num(it)} বছর") }
    val genderText = Gender.text(p.patientGender)
    // Blank parts are dropped: age 34 with blank gender gives "34 years", and neither gives an
    // empty string.
    val subtitle = listOfNotNull(age, genderText.ifBlank { null }).joinToString(" · ")
    FormDialog(p.patientName.ifBlank { "-" }, { if (!loading) onDismiss() }, { LabCodePreviewContent(subtitle, p, error, selected) }, { LabCodePreviewButtons(p, loading, onShow, onConfirm, selected) }, { LabCodePreviewDialogBody(p, loading, onShow, onDismiss) })
}
