/*
 * Renders the remove action, which launches deleteAmbulance in the caller's scope and shares the
 * busy, askRemove and errorMsg state with the confirmation UI.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun AmbulanceRemoveButton(
    scope: CoroutineScope,
    existing: Ambulance?,
    onDeleted: () -> Unit,
    busy: MutableState<Boolean>,
    askRemove: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
) {
    // When there is no existing ambulance, the launched coroutine returns at once; clicks are
    // blocked while busy is true.
    TextButton(
        onClick = { scope.launch { deleteAmbulance(busy, existing ?: return@launch, onDeleted, askRemove, errorMsg) } },
        enabled = !busy.value,
    ) {
        ButtonContent(busy.value, tr("Remove", "মুছে ফেলুন"))
    }
}
