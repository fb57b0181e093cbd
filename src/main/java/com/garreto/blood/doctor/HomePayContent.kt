/*
 * Renders the home pay screen body as a full-size vertical column holding only the pay settings
 * panel. The padding passed in is applied outside the scroll, and a fixed 16 dp inset sits inside
 * it.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.pay.PaySettingsPanel

@Composable
internal fun HomePayContent(
    me: String,
    pad: PaddingValues,
) {
    // Modifier order matters: pad is applied before verticalScroll, so it stays fixed while the 16
    // dp padding scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(pad)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Passes the literal "home" as the first argument and me unchanged.
        PaySettingsPanel("home", me)
    }
}
