/*
 * Fills a button row with the ask-nearby-pharmacies label in the current language and a send icon,
 * passing the shared busy flag's current value to ButtonContent.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun RowScope.MedFindAskButtonContent(
    busy: MutableState<Boolean>,
) {
    ButtonContent(
        busy.value,
        tr(
            "Ask nearby pharmacies",
            "কাছের দোকানগুলোকে জিজ্ঞেস করুন"
        ),
        R.drawable.ic_send,
    )
}
