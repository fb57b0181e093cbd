/*
 * Fills a row-scoped slot with ButtonContent, giving it the call icon and the label tr returns for
 * "Call".
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun RowScope.AmbulanceRequestLambda6() {
    // busy is passed as the constant false, so nothing in this content can switch it on.
    ButtonContent(
                                    busy = false,
                                    label = tr("Call", "ফোন করুন"),
                                    icon = R.drawable.ic_call
                                )
}
