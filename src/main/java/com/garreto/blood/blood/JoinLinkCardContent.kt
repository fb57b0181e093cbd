/*
 * Shows one of three states from caller-owned state holders: a retryable failure row, a loading
 * row, or the link with its QR image and actions. This composable only reads code, err and busy;
 * it writes nothing except bump on retry. It passes busy and asking to the action row, so the
 * renew and cancel buttons share one pair of flags.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.rx.Qr

// Body of the join link card: QR code, link text and the link actions.
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun JoinLinkCardContent(
    code: MutableState<String?>,
    err: MutableState<String?>,
    bump: MutableIntState,
    busy: MutableState<Boolean>,
    asking: MutableState<Boolean>,
) {
    val clip = LocalClipboardManager.current
    val context = LocalContext.current

    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(OrgText.linkTitle(), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        // Read once so that the null checks and the URL below all use the same value.
        val c = code.value
        when {
            // The failure row replaces the link only while no code is loaded; once a code exists,
            // an error such as a failed renewal shows under the link through ErrorText instead.
            c == null && err.value != null -> {
                // Retry only increments bump; any reload is done by whatever reacts to that
                // counter.
                LoadFailedRow(err.value, { bump.intValue = bump.intValue + 1 })
            }
            c == null -> LoadingRow()
            else -> {
                val url = OrgApi.joinUrl(c)
                // Keyed on url, so the 360 px bitmap is rebuilt only when the code changes, not on
                // every recomposition; a null result skips the image.
                val qr = remember(url) { Qr.bitmap(url, 360)?.asImageBitmap() }
                if (qr != null) {
                    Image(
                        bitmap = qr,
                        contentDescription = OrgText.linkTitle(),
                        modifier = Modifier.size(140.dp).clip(RoundedCornerShape(8.dp)).testTag("join_qr"),
                    )
                }
                Text(url, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.testTag("join_url"))
                SmallNote(OrgText.linkNote())
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The action buttons come from OrgMembersJoinLinkCardFlowRow, which receives
                    // the clipboard, url, context and the shared busy and asking flags.
                    with(OrgMembersJoinLinkCardFlowRow(clip, url, context, busy, asking)) { invoke() }
                }
                ErrorText(err.value)
            }
        }
    }
}
