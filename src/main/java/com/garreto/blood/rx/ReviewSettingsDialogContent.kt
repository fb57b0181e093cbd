/*
 * Edits a ReviewSettings draft held in vState. A chip row chooses between no fee and a fee; below
 * it appears either a note for the free case, or a fee field with a note for the paid case. The
 * initial value is read only for payOn, which decides whether the fee chip is offered. Every edit
 * replaces vState.value with a modified copy, so the draft stays with the caller, which decides
 * when to save it. errorMsgState is only read here and is shown at the bottom.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.settings.ChipRows

@Composable
internal fun ReviewSettingsDialogContent(
    initial: ReviewSettings,
    vState: MutableState<ReviewSettings>,
    errorMsgState: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // A fee can only be chosen while online payment is on.
        val opts = if (initial.payOn) listOf("free", "fee") else listOf("free")
        val optLabel = remember { { o: String -> feeLabel(o) } }
        // Both lambdas are remembered once. setNoFee reads vState.value when it runs, so a pick
        // always applies to the latest draft rather than to the value at first composition.
        val onPick = remember { { m: String -> setNoFee(m, vState) } }
        // The selected chip comes from the draft's noFee and is not stored separately: noFee true
        // marks "free", and false marks "fee".
        ChipRows(
            opts,
            setOf(if (vState.value.noFee) "free" else "fee"),
            2,
            optLabel,
            onPick,
        )
        // This checks the initial settings, not the draft, so the notice stays the same while the
        // user edits.
        if (!initial.payOn) {
            Text(
                text = tr(
                    "Online payment is not available right now, so a fee cannot be set.",
                    "\u0985\u09a8\u09b2\u09be\u0987\u09a8 \u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f \u098f\u0996\u09a8 \u099a\u09be\u09b2\u09c1 \u09a8\u09c7\u0987, \u09a4\u09be\u0987 \u09ab\u09bf \u09b0\u09be\u0996\u09be \u09af\u09be\u099a\u09cd\u099b\u09c7 \u09a8\u09be\u0964",
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.testTag("review_fee_off"),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The branch follows the draft, so picking a chip switches between the note and the fee
        // field on the next recomposition.
        if (vState.value.noFee) {
            SmallNote(
                tr(
                    "You read the report of a test you wrote as soon as the lab sends it, and may write a comment for the patient.",
                    "\u0986\u09aa\u09a8\u09be\u09b0 \u09b2\u09c7\u0996\u09be \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be\u09b0 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09b2\u09cd\u09af\u09be\u09ac \u09aa\u09be\u09a0\u09be\u09a8\u09cb\u09ae\u09be\u09a4\u09cd\u09b0 \u0986\u09aa\u09a8\u09bf \u09a6\u09c7\u0996\u09a4\u09c7 \u09aa\u09be\u09a8, \u0986\u09b0 \u09b0\u09cb\u0997\u09c0\u09b0 \u099c\u09a8\u09cd\u09af \u09ae\u09a8\u09cd\u09a4\u09ac\u09cd\u09af \u09b2\u09bf\u0996\u09a4\u09c7 \u09aa\u09be\u09b0\u09c7\u09a8\u0964",
                ),
            )
        } else {
            // The number keyboard only changes which keys are offered. The text is not filtered
            // for digits, and setFee's length cap is the only limit applied.
            val onValueChange = remember { { text: String -> setFee(vState, text) } }
            OutlinedTextField(
                value = vState.value.fee,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("Fee", "\u09ab\u09bf")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            SmallNote(
                tr(
                    "You read the report and write the comment after the patient has paid. The money goes to your payment number in Payments; if you do not look within 7 days, or the lab takes the report back before you do, it goes back to the patient.",
                    "\u09b0\u09cb\u0997\u09c0 \u09ab\u09bf \u09a6\u09bf\u09b2\u09c7 \u09a4\u09ac\u09c7 \u0986\u09aa\u09a8\u09bf \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a6\u09c7\u0996\u09c7\u09a8 \u0986\u09b0 \u09ae\u09a8\u09cd\u09a4\u09ac\u09cd\u09af \u09b2\u09c7\u0996\u09c7\u09a8\u0964 \u099f\u09be\u0995\u09be \"\u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f\"-\u098f \u09a6\u09c7\u0993\u09af\u09bc\u09be \u0986\u09aa\u09a8\u09be\u09b0 \u09a8\u09ae\u09cd\u09ac\u09b0\u09c7 \u09af\u09be\u09af\u09bc; \u09ed \u09a6\u09bf\u09a8\u09c7 \u09a8\u09be \u09a6\u09c7\u0996\u09b2\u09c7, \u09ac\u09be \u0986\u09aa\u09a8\u09bf \u09a6\u09c7\u0996\u09be\u09b0 \u0986\u0997\u09c7 \u09b2\u09cd\u09af\u09be\u09ac \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a4\u09c1\u09b2\u09c7 \u09a8\u09bf\u09b2\u09c7, \u09b0\u09cb\u0997\u09c0\u0995\u09c7 \u09ab\u09c7\u09b0\u09a4 \u09a6\u09bf\u09a4\u09c7 \u09b9\u09ac\u09c7\u0964",
                ),
            )
        }
        // The error sits outside both branches, so it shows whichever option is chosen.
        ErrorText(errorMsgState.value)
    }
}

/**
 * Maps a chip key to its label: "free" gets the no-fee text, and every other key, which here can
 * only be "fee", gets the with-fee text.
 */
private fun feeLabel(o: String): String =
    if (o == "free") {
        tr("No fee", "\u09ab\u09bf \u099b\u09be\u09a1\u09bc\u09be")
    } else {
        tr("With a fee", "\u09ab\u09bf \u09a8\u09bf\u09af\u09bc\u09c7")
    }

// Choosing "free" also clears any fee that was typed.
private fun setNoFee(
    m: String,
    vState: MutableState<ReviewSettings>,
) {
    // With a draft of noFee=false and fee "500", picking "free" gives noFee=true and fee "".
    // Picking "fee" gives noFee=false and keeps "500".
    vState.value = vState.value.copy(
        noFee = m == "free",
        fee = if (m == "free") "" else vState.value.fee,
    )
}

// The fee input is cut to at most 8 characters.
private fun setFee(
    vState: MutableState<ReviewSettings>,
    it: String,
) {
    // take(8) keeps the first eight characters, so "1234567890" is stored as "12345678". Input of
    // eight characters or fewer is stored as typed.
    vState.value = vState.value.copy(fee = it.take(8))
}
