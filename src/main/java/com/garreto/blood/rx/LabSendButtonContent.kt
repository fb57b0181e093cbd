package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/** Body content of the send button: busy state, the label and the send icon. */
internal class LabSendButtonContent(
    private val sentBefore: Boolean,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable (androidx.compose.foundation.layout.RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading busy.value here recomposes the content whenever a send starts or ends;
        // sentBefore picks the corrected-report label.
        ButtonContent(busy.value, if (sentBefore) tr("Send corrected report", "সংশোধিত রিপোর্ট পাঠান") else tr("Send report", "রিপোর্ট পাঠান"), R.drawable.ic_send)
    }
}
