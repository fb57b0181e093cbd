/*
 * Draws the save panel for lab prices: error and info messages on top, then a row with a
 * save-status line and a Save button. The status text and the button read the dirty, busy and
 * updatedAt states, so they recompose when a save changes them. Tapping Save passes the price
 * list, scope, all state holders and the save callback to doSave.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import kotlinx.coroutines.CoroutineScope

internal class LabPricesSurfaceContent(
    private val errorMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val cs: ColorScheme,
    private val data: LabPriceList,
    private val scope: CoroutineScope,
    private val save: suspend (List<PriceRow>, Int?, Int?) -> LabPriceList,
    private val dirty: MutableState<Boolean>,
    private val updatedAt: MutableLongState,
    private val busy: MutableState<Boolean>,
    private val tried: MutableState<Boolean>,
    private val rows: MutableState<List<PriceRow>>,
    private val disc: MutableState<String>,
    private val fee: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Column(
    modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 8.dp),
    verticalArrangement = Arrangement.spacedBy(6.dp)
) {
// Both message slots are always placed; what they show for a null message is left to ErrorText and
// InfoText.
ErrorText(errorMsg.value)
InfoText(infoMsg.value)
// The status text has weight 1f, so it fills the free width and pushes the button to the row's
// end. If dirty is false and updatedAt is 0, the text is empty but still takes that width, so the
// button stays in place.
Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
    // Unsaved marker, or the time of the last save when there is one.
    Text(
        if (dirty.value) tr("Not saved yet", "এখনো সেভ হয়নি") else if (updatedAt.value > 0) tr("Last saved ", "শেষ সেভ ") + timeAgo(updatedAt.value) else "",
        color = if (dirty.value) cs.primary else cs.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.weight(1f)
    )
    // Enabled only with unsaved edits and no save running. For example, dirty=true with busy=true
    // gives a disabled button, which blocks a second tap during a save. The test tag lets UI tests
    // find the button.
    Button(
        onClick = { doSave(data, scope, tried, rows, disc, fee, errorMsg, busy, save, updatedAt, dirty, infoMsg) },
        enabled = dirty.value && !busy.value,
        modifier = Modifier.heightIn(min = 48.dp).testTag("lab_prices_save")
    ) { SaveButtonContent(busy)() }
}
}
    }
}
