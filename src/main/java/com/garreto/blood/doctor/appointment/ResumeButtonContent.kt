/*
 * Draws the Resume button's label and sync icon inside the caller's RowScope, for use as a button
 * body.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/** Resume — label. */
class ResumeButtonContent(private val busy: String) {
    @Composable
    operator fun invoke(scope: RowScope) { with(scope) {
        // The busy flag is true only when busy equals "resume".
        ButtonContent(busy == "resume", tr("Resume", "আবার শুরু"), R.drawable.ic_sync)
    } }
}
