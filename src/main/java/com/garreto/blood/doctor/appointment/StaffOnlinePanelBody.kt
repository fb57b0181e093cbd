/*
 * Renders the staff checklist for an online payment: the transaction reference when there is one,
 * an instruction line, one check row per confirmation key, and the current error text. The ticked
 * set and the error message are caller-owned MutableState shared with the confirm button, which is
 * enabled only when all confirmation keys are in the same ticked set.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.CheckRow
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.pay.PayBiz
import com.garreto.blood.pay.PayRules

/** The "I received the money" checklist. */
internal class StaffOnlinePanelBody(
    private val pay: OnlinePay,
    private val ticked: MutableState<Set<String>>,
    private val errorMsg: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // A blank reference (empty or only whitespace) hides the TrxID line entirely.
            if (pay.ref.isNotBlank()) Text(
                "TrxID: ${pay.ref}",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            Text(
                tr(
                    "The patient will see \"Fee paid\". Open your bKash and tick each one:",
                    "রোগী দেখবেন \"ফি পরিশোধিত\"। নিজের bKash খুলে প্রতিটা মিলিয়ে টিক দিন:"
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
            // One CheckRow per PayRules.CONFIRM_CHECKS key.
            PayRules.CONFIRM_CHECKS.forEach { key ->
                CheckRow(
                    key in ticked.value,
                    PayBiz.checkLabel(key),
                    "appt_check_$key",
                ) {
                    // Building a new set and assigning it replaces the state value, which triggers
                    // recomposition; adding a key already present or removing one that is absent
                    // leaves the set equal.
                    ticked.value = if (it) ticked.value + key else ticked.value - key
                }
            }
            // The confirm button clears this message when an attempt starts and fills it when the
            // attempt fails.
            ErrorText(errorMsg.value)
        }
    }
}
