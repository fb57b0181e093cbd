package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
fun RowScope.OnlineSellingButtonContent() {
    // Needs a RowScope receiver; selected is hard-coded false, so callers cannot mark it selected.
    ButtonContent(
        busy = false,
        label = tr(
            "Selling online",
            "অনলাইনে বিক্রি"
        ),
        icon = R.drawable.ic_local_shipping
    )
}
