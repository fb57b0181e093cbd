/*
 * Shows the Pharmacies tab error header: a retry row when loading failed, otherwise plain error
 * text, and then any info message.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadFailedRow

/** Error header block for the Pharmacies tab. */
internal class NearbyPharmaciesErrorContent(
    private val loadFailed: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val reload: MutableIntState,
    private val infoMsg: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Retry increments the reload counter; remember keeps one lambda across recompositions,
        // and it reads the counter's current value when it runs.
        if (loadFailed.value) LoadFailedRow(errorMsg.value, remember { { reload.intValue = reload.intValue + 1 } })
        else ErrorText(errorMsg.value)
        InfoText(infoMsg.value)
    }
}
