/*
 * Lays out the destination chips inside a flow row, one rounded Surface for each entry of shown.
 * Taps are reported through onPick, and the composable holds no selection state of its own.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

// One tappable chip per destination; the chosen one uses the primary container colour.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.DestChoices(
    shown: List<Dest>,
    chosen: Dest?,
    scheme: ColorScheme,
    tag: String,
    onPick: (Dest) -> Unit,
) {
    // A chip counts as selected by equality with chosen, so a null chosen leaves every chip
    // unselected. Test tags follow list order: a tag of x gives x_0, x_1 and so on.
    shown.forEachIndexed { i, d ->
        val on = d == chosen
        Surface(
            onClick = { onPick(d) },
            modifier = Modifier.heightIn(min = 48.dp).testTag("${tag}_$i"),
            shape = RoundedCornerShape(50),
            color = if (on) scheme.primaryContainer else scheme.secondaryContainer,
        ) { DestChoice(d, on, scheme) }
    }
}
