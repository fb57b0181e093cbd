/*
 * Renders the donate button's label and check icon, passing the busy flag to ButtonContent so it
 * can show an action in progress.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun RowScope.DonatedButtonContent(busy: MutableState<Boolean>) {
    ButtonContent(busy.value, tr("I donated for this", "এতে রক্ত দিয়েছি"), R.drawable.ic_check_circle)
}

/**
 * This private overload has a shorter label and no RowScope receiver, which keeps its signature
 * distinct from the public one.
 */
@Composable
private fun DonatedButtonContent(busyDelegate: MutableState<Boolean>) {
    ButtonContent(
        busyDelegate.value,
        tr("I donated", "রক্ত দিয়েছি"),
        R.drawable.ic_check_circle
    )
}
