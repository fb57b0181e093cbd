/*
 * Renders the district button's content for a chamber editor, switching the text between a
 * bilingual prompt and the label of the stored district.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.garreto.blood.R
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.doctor.Chamber

// Label of the district button: a prompt while no district is set.
class ChamberEditorDistrictContent(
    val chamber: Chamber,

) {

    @Composable
    fun invoke(rowScope: RowScope) {
        // The false first argument and the location icon go to ButtonContent unchanged in both
        // cases; only the text varies.
        ButtonContent(
            false,
            if (chamber.district.isBlank()) {
                // A blank district, including one made only of whitespace, shows the prompt, which
                // is given to tr in English and Bengali forms.
                tr(
                    "Choose district",
                    "জেলা বেছে নিন"
                )
            } else {
                // A non-blank district value is passed through Districts.label rather than shown
                // as stored.
                Districts.label(chamber.district)
            },

            R.drawable.ic_location_on,
        )
    }
}
