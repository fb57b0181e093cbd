/*
 * Builds the row content for the area-choosing button: an 18 dp location icon, an 8 dp gap, then a
 * label read from the place state on each recomposition.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

internal fun placeButtonContent(
    place: MutableState<String>,
): @Composable RowScope.() -> Unit = {
    AppIcon(R.drawable.ic_location_on, null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(
        if (place.value.isBlank()) tr("Choose area", "এলাকা বেছে নিন")
        else Districts.label(place.value)
    )
}
