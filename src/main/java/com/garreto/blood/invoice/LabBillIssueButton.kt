/*
 * Builds the receipt button, which on click starts a coroutine in the given scope that runs
 * LabBillSubmit with the order, lines, fees, discount, payment and the shared form states. The
 * button is enabled only while busy is false and ok is true, and its label follows the same busy
 * state. The click lambda is remembered, so recomposition reuses it until one of its keys changes.
 * The form MutableStates are passed as objects, so LabBillSubmit reads their values at submit
 * time.
 */
package com.garreto.blood.invoice

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.launch

/** Primary "Give receipt" button — disabled while busy or when [ok] is false. */
internal class LabBillIssueButton(
        private val ok: Boolean,
        private val lines: List<com.garreto.blood.invoice.InvLine>?,
        private val scope: kotlinx.coroutines.CoroutineScope,
        private val order: com.garreto.blood.rx.LabOrder?,
        private val fees: List<com.garreto.blood.invoice.InvFee>,
        private val discV: Double,
        private val pay: Double?,
        private val onDismiss: () -> Unit,
        private val busy: androidx.compose.runtime.MutableState<Boolean>,
        private val errorMsg: androidx.compose.runtime.MutableState<String?>,
        private val name: androidx.compose.runtime.MutableState<String>,
        private val phone: androidx.compose.runtime.MutableState<String>,
        private val method: androidx.compose.runtime.MutableState<String>,
        private val ref: androidx.compose.runtime.MutableState<String>,
        private val draftCtx: String
) {
    @Composable
    operator fun invoke() {
        TextButton(
                onClick =
                        kotlin.run {
                            // Copying lines into a local lets the null check below smart-cast it
                            // to a non-null list for LabBillSubmit.
                            val snapLines = lines
                            // Only the listed values are keys; the MutableState objects and
                            // draftCtx are captured but not keyed, so a new lambda is built only
                            // when a listed key changes.
                            remember(snapLines, scope, order, fees, discV, pay, onDismiss) {
                                {
                                    // With null lines a click does nothing, even though the button
                                    // can still be enabled when ok is true.
                                    if (snapLines != null) {
                                        scope.launch {
                                            LabBillSubmit(
                                                            busy,
                                                            errorMsg,
                                                            order,
                                                            snapLines,
                                                            fees,
                                                            discV,
                                                            pay,
                                                            name,
                                                            phone,
                                                            method,
                                                            ref,
                                                            draftCtx,
                                                            onDismiss
                                                    )
                                                    .submit()
                                        }
                                    }
                                }
                            }
                        },
                modifier = Modifier.testTag("lab_bill_issue"),
                enabled = !busy.value && ok,
                content = { with(LabBillButtonLabel(busy = busy)) { invoke() } }
        )
    }
}
