/*
 * Emits the info text, then the error text, reading each state's current value so that a change to
 * either one recomposes it.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText

@Composable
internal fun ProviderListMessages(infoMsgState: MutableState<String?>, errorMsgState: MutableState<String?>) {
    InfoText(infoMsgState.value)
    ErrorText(errorMsgState.value)
}
