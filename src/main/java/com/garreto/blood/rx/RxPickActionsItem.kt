/*
 * Renders the block shown beneath the prescription list for the case where none of the listed
 * prescriptions is picked. It shows a bold heading, then either the photo-order button or a
 * not-online note, and always ends with a button for adding a paper prescription by its code. The
 * claim button only sets the caller-owned claiming state to true.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RxPickActionsItem(
    photoOk: Boolean,
    onPhoto: () -> Unit,
    online: Boolean?,
    cs: ColorScheme,
    claiming: MutableState<Boolean>,
) {
    // The rx_pick_none, rx_pick_not_online and rx_pick_claim tags let UI tests find this block and
    // its parts.
    Column(
        Modifier.fillMaxWidth().padding(top = 8.dp).testTag("rx_pick_none"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(PhotoOrderText.noRx(), fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall)
        // photoOk takes priority. When it is false, the note appears if online is null or false.
        // If online is true, nothing sits between the heading and the claim button.
        if (photoOk) PhotoOrderButton(onPhoto)
        else if (online != true)
            Text(PhotoOrderText.notOnline(), color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.testTag("rx_pick_not_online"))
        // heightIn keeps the button at least 48dp tall even if its label is short.
        OutlinedButton(
            onClick = { claiming.value = true },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
                .testTag("rx_pick_claim"),
            shape = RoundedCornerShape(12.dp),
        ) { RxClaimLabel() }
    }
}

/** The claim button's label: add a paper prescription with its code. */
@Composable
private fun RxClaimLabel() {
    com.garreto.blood.core.ui.ButtonContent(false, PhotoOrderText.addWithCode(), com.garreto.blood.R.drawable.ic_qr_scan)
}
