/*
 * Returns a row-scoped composable lambda that draws the shared button content with the bilingual
 * send label and the send icon, following busy.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
fun PharmacySendDialogButtonContent(busy: MutableState<Boolean>):
        @Composable (RowScope.() -> kotlin.Unit) = {
    ButtonContent(
        busy.value,
        tr("Send to the shop", "দোকানে পাঠান"),
        R.drawable.ic_send,
    )
}
