package com.garreto.blood.work

import androidx.compose.runtime.Composable
import com.garreto.blood.core.ui.ButtonContent

/** The Send/Save button's label: "send" for a new member, "save" for an existing one. */
class StaffFormSendLabel(
    private val busy: Boolean,
    private val member: StaffMember?,
) {

    @Composable
    fun StaffFormSendLabel() {
        // Uses the same send/save choice as StaffFormSendButton, keyed on member being null.
        ButtonContent(busy, if (member == null) StaffWords.send() else StaffWords.save())
    }
}
