package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ButtonContent

/**
 * Fills the finishing button. It shows the receipt label when receipts are on and the work-done
 * label otherwise, and passes along the busy flag.
 */
internal class HomeDoneScreenButton(
    private val receiptsOn: Boolean,
    private val busy: MutableState<Boolean>,
) : Function3<RowScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        scope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        ButtonContent(
            busy = busy.value,
            label = if (receiptsOn) HomeBookText.giveReceipt() else HomeBookText.workDone(),
        )
    }
}
