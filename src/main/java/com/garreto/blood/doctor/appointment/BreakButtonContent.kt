/*
 * Draws the Break button's label and schedule icon inside the caller's RowScope, for use as the
 * body of a button.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/** Break — label; busy while `pause` is running. */
class BreakButtonContent(private val busy: String) {
    @Composable
    operator fun invoke(scope: RowScope) { with(scope) {
        // The busy flag is true only when busy equals "pause"; any other value passes false.
        ButtonContent(busy == "pause", tr("Break", "বিরতি"), R.drawable.ic_schedule)
    } }
}
