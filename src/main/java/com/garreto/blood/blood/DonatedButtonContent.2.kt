package com.garreto.blood.blood

import androidx.compose.runtime.Composable

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
private fun DonatedButtonContent(busyDelegate: androidx.compose.runtime.MutableState<Boolean>) {
    // Reading the state value here recomposes the content whenever the busy flag changes.
    ButtonContent(
        busyDelegate.value,
        tr("I donated", "রক্ত দিয়েছি"),
        R.drawable.ic_check_circle
    )
}
