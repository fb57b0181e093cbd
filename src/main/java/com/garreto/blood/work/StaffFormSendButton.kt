/*
 * Checks the draft when clicked, writes any error into the shared localErr state and calls onSend
 * only when no rule fails. The caller owns both form and localErr and reads the error from there.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton

/** The Send/Save button: checks the form before sending, disabled while busy. */
class StaffFormSendButton(
    private val busy: Boolean,
    private val member: StaffMember?,
    private val form: MutableState<StaffDraft>,
    private val catalogue: StaffCatalogue,
    private val onSend: (StaffDraft) -> Unit,
    private val localErr: MutableState<String?>,
) {

    @Composable
    fun StaffFormSendButton() {
        // enabled = !busy blocks repeat sends while a request runs, and busy is also passed to
        // ButtonContent.
        TextButton(
            onClick = {
                localErr.value = when {
                    // The email rule applies only to a new member (member == null). It is checked
                    // first, so a new member with a bad email and no percentage sees only
                    // badEmail.
                    member == null && !StaffDraft.emailOk(form.value.email) -> StaffWords.badEmail()
                    // A percentage is required only when the catalogue has ticks. An empty
                    // catalogue lets a null pctValue through.
                    catalogue.ticks.isNotEmpty() && form.value.pctValue == null -> StaffWords.badPct()
                    else -> null
                }
                if (localErr.value == null) onSend(form.value)
            },
            enabled = !busy,
            modifier = Modifier
                .heightIn(min = 48.dp)
                .testTag(if (member == null) "staff_send" else "staff_save"),
        ) { ButtonContent(busy, if (member == null) StaffWords.send() else StaffWords.save()) }
    }
}
