/*
 * Fills a button row with the donate label, passing English and Bengali text to tr along with an
 * icon.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
fun RowScope.DonateButtonLabel(
    busy: MutableState<Boolean>
) {
    // Reading busy.value here recomposes the label whenever the flag changes.
    ButtonContent(busy.value, tr("I'll donate", "রক্ত দেব"), R.drawable.ic_volunteer_activism)
}
