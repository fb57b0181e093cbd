/*
 * Renders the dialog's confirm button, which launches saveDonationDate in the given scope with the
 * picked day.
 */
package com.garreto.blood.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.ui.TextButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun DonationDateSaveButton(
    before: Long?,
    scope: CoroutineScope,
    onSaved: (Long) -> Unit,
    busy: MutableState<Boolean>,
    date: MutableState<Long?>,
    agreed: MutableState<Boolean>,
    errorMsg: MutableState<String?>
) {
    // Disabled while saving, with no date, with an unchanged date (picked equal to before) or
    // without agreement.
    val enabled = !busy.value &&
        date.value != null &&
        date.value != before &&
        agreed.value
    TextButton(
        onClick = {
            date.value?.let { picked ->
                scope.launch {
                    // saveDonationDate sets busy for the request's duration, which keeps this
                    // button disabled until it finishes.
                    saveDonationDate(busy, errorMsg, picked, agreed, onSaved)
                }
            }
        },
        enabled = enabled
    ) {
        DonationDateConfirmContent(busy)
    }
}
