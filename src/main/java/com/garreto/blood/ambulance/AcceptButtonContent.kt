/*
 * Supplies the accept button's label: ButtonContent gets true only when the shared busy value
 * equals this request's key, so work on any other request leaves it false.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal class AcceptButtonContent(
    private val req: AmbDriverReq, private val busy: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        ButtonContent(
            busy.value == req.key,
            tr("Coming", "আসছি"),
            R.drawable.ic_check_circle
        )
    }
}
