/*
 * Returns the content of one chip as a composable lambda: the label for key k, colored primary
 * when on and onSurface when off, with a small error-colored dot after it when k equals dotKey.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun HomePageChipsLambda(label: (String) -> String, k: String, on: Boolean, cs: ColorScheme, dotKey: String): @Composable () -> Unit {
    return (@Composable {
    // heightIn sets only a minimum of 32 dp, so larger text can still make the chip taller.
    Row(Modifier.heightIn(32.dp).padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label(k), color = if (on) cs.primary else cs.onSurface, fontSize = 13.sp)
        // Red dot on the chip whose key is dotKey.
        if (k == dotKey) {
            Spacer(Modifier.width(6.dp))
            // An 8 dp box with a 4 dp corner radius, half its side, draws as a full circle.
            Box(
                Modifier.size(8.dp).background(cs.error, RoundedCornerShape(4.dp))
            )
        }
    }
})
}
