package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.doctor.Practice

// The prescription detail top bar: the prescription heading with a back action
// and the share action.
internal class RxDetailTopBar(
    private val rx: Rx,
    private val onDismiss: () -> Unit,
    private val sharingDelegate: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        // A prescription with no diet and at least one exercise gets the exercise heading; every
        // other one uses its practice mode's title.
        val title = if (rx.diet == null && rx.exercises.isNotEmpty())
            ExText.heading() else Practice.rxTitle(Practice.rxMode(rx))
        BackTopBar(title = title, onBack = onDismiss) {
            with(RxDetailShareAction(sharingDelegate)) { Content() }
        }
    }
}
