/*
 * Draws the Next patient button's label and chevron icon inside the caller's RowScope, for use as
 * a button body.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/** Next — label; busy while `next` is running. */
class NextButtonContent(private val busy: String) {
    @Composable
    operator fun invoke(scope: RowScope) { with(scope) {
        // The busy flag is true only for "next"; values such as "pause" or "start" pass false.
        ButtonContent(busy == "next", tr("Next patient", "পরের রোগী"), R.drawable.ic_chevron_right)
    } }
}
