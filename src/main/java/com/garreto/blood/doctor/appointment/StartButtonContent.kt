/*
 * Draws the Start button's label inside the caller's RowScope, using the same chevron icon as the
 * Next button.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/** Start — label; busy while `start` is running. */
class StartButtonContent(private val busy: String) {
    @Composable
    operator fun invoke(scope: RowScope) { with(scope) {
        // The busy flag is true only for "start"; any other value passes false.
        ButtonContent(busy == "start", tr("Start", "শুরু করুন"), R.drawable.ic_chevron_right)
    } }
}
