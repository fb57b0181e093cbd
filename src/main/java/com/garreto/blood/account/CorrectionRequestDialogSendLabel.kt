package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

// The confirm button's content, shown busy while the request is in flight.
@Composable
internal fun RowScope.CorrectionRequestDialogSendLabel(busy: MutableState<Boolean>){
// Takes the state, not its value, so busy is read here during composition.
ButtonContent(busy.value,tr("Send","পাঠান"))
}
