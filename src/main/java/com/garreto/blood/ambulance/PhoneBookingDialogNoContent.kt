/*
 * Renders the button for picking no car, passing null to phoneBookingDialogGo so it shares the
 * busy flag and error handling with the car buttons.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope

// Button for the case where none of the listed cars is coming.
@Composable
internal fun PhoneBookingDialogNoContent(
    scope: CoroutineScope,
    onPick: suspend (AmbCar?) -> Unit,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    noLabel: String,
) {
    TextButton(
        { phoneBookingDialogGo(scope, busy, onPick, errorMsg, null) },
        enabled = !busy.value,
    ) {
        // Unlike the car buttons, this one shows progress while any pick is running.
        ButtonContent(busy.value, noLabel)
    }
}
