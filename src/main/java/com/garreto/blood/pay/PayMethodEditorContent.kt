/*
 * Renders the editing card for one payment method and reports every edit upward instead of keeping
 * state. Each control builds a copy of the method with one field changed and passes it to
 * onChange, so the caller must feed the new value back in for the screen to update. The number
 * field, type chips, note and timing notice appear only while the method is on or already has a
 * number. The timing notice weighs the changed flag against the saved copy's pending time.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.doctor.appointment.OnlineChambers
import com.garreto.blood.doctor.appointment.joinOpensText

/**
 * method is the draft being shown, saved is the stored version and may be null, and cs supplies
 * the accent colour for the timing notice.
 */
internal class PayMethodEditorContent(
    private val method: PayMethod,
    /** True when the entered number is invalid. */
    private val bad: Boolean,
    private val onChange: (PayMethod) -> Unit,
    private val saved: PayMethod?,
    /** When true, a note says the new number starts after 24 hours. */
    private val changed: Boolean,
    private val cs: androidx.compose.material3.ColorScheme,
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    PayText.method(method.method),
                    Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // Toggling only flips active and keeps the number and type, so switching off and
                // on again restores them.
                Switch(
                    checked = method.active,
                    onCheckedChange = { onChange(method.copy(active = it)) },
                    modifier = Modifier.testTag("pay_method_on_${method.method}"),
                )
            }
            // A switched-off method that still holds a number stays visible, so its number is not
            // hidden; whitespace alone counts as blank.
            if (method.active || method.number.isNotBlank()) {
                OutlinedTextField(
                    value = method.number,
                    onValueChange = {
                        onChange(method.copy(number = OnlineChambers.cleanNumber(it)))
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("pay_method_number_${method.method}"),
                    label = { Text(PayText.method(method.method)) },
                    placeholder = { Text("01XXXXXXXXX") },
                    isError = bad,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true,
                    supportingText = if (bad) {
                        { Text(tr("Enter a valid number: 01XXXXXXXXX", "সঠিক নম্বর দিন: 01XXXXXXXXX")) }
                    } else {
                        // With no error the slot is null, so no helper line appears under the
                        // field.
                        null
                    },
                )
                Row(
                    Modifier,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Gives one chip per entry in PayRules.TYPES and selects the chip that equals
                    // type; if type matches no entry, no chip is selected.
                    PayRules.TYPES.forEach { t ->
                        FilterChip(
                            selected = method.type == t,
                            onClick = { onChange(method.copy(type = t)) },
                            label = { Text(t) },
                        )
                    }
                }
                SmallNote(
                    if (method.type == "merchant") {
                        tr(
                            "Patients use \"Payment\" to your merchant number.",
                            "রোগীরা আপনার মার্চেন্ট নম্বরে \"পেমেন্ট\" করবেন।",
                        )
                    } else {
                        tr(
                            "Patients use \"Send Money\" to this number. Your provider may limit a personal account used for business — a merchant number is safer.",
                            "রোগীরা এই নম্বরে \"সেন্ড মানি\" করবেন। ব্যবসায় পার্সোনাল অ্যাকাউন্ট ব্যবহার করলে প্রতিষ্ঠান সীমা দিতে পারে — মার্চেন্ট নম্বর নিরাপদ।",
                        )
                    },
                )
                // A pending time counts only while it is still in the future, and an elapsed or
                // missing one gives null. The clock is read during composition, so the notice
                // stays until something redraws.
                val pending =
                    saved?.pendingUntil?.takeIf { it > System.currentTimeMillis() }
                // An unsaved change takes precedence over a pending saved one, so at most one
                // notice shows.
                if (changed) {
                    IconLine(
                        R.drawable.ic_schedule,
                        tr("The new number starts after 24 hours", "নতুন নম্বর ২৪ ঘণ্টা পর চালু হবে"),
                        cs.tertiary,
                    )
                } else if (pending != null) {
                    // The formatted start time sits mid-sentence, and the trailing tr adds a word
                    // only to the Bengali form, to fit its word order.
                    IconLine(
                        R.drawable.ic_schedule,
                        tr(
                            "The new number starts ",
                            "নতুন নম্বর চালু হবে ",
                        ) + joinOpensText(pending, System.currentTimeMillis()) +
                            tr("", " থেকে"),
                        cs.tertiary,
                    )
                }
            }
        }
    }
}
