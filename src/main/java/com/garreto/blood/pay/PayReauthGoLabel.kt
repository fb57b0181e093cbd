/*
 * Chooses the button text by step: "Send code" until a code is sent, then goLabel, with busyState
 * passed to ButtonContent.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun RowScope.PayReauthGoLabel(goLabel: String, busyState: MutableState<Boolean>, sentState: MutableState<Boolean>) {
    ButtonContent(
        busyState.value,
        if (sentState.value) goLabel else tr("Send code", "কোড পাঠান"),
    )
}
