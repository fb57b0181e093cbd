/*
 * Shows the care screen's current error text followed by its info text.
 */
package com.garreto.blood.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText

@Composable
internal fun CareScreenMessages(errorMsg: MutableState<String?>, infoMsg: MutableState<String?>) {
    // Reading value here recomposes on change.
    ErrorText(errorMsg.value)
    InfoText(infoMsg.value)
}
