/*
 * Shows the join-by-link screen as one scrolling column whose body is the first matching case: the
 * linkGone message, the join block for a guest, a retry row after a failed load, nothing before
 * any preview exists, or the loaded preview. Of the state passed in, only bump is changed here.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.featureOn
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.SmallNote

@Composable
internal fun OrgJoinScreenContent(
    pad: PaddingValues,
    guest: Boolean,
    code: String,
    preview: MutableState<OrgPreview?>,
    gone: MutableState<Boolean>,
    err: MutableState<String?>,
    bump: MutableIntState,
) {
    // The outer pad sits outside the scroll, while the 16 dp padding sits inside it and scrolls
    // with the content.
    Column(
        Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp).testTag("org_join_screen"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        val p = preview.value
        when {
            // This case is checked first, so a disabled org_members feature or a gone link wins
            // even for guests or loaded previews.
            !featureOn("org_members") || gone.value -> {
                Text(
                    OrgText.linkGone(),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            guest -> {
                OrgJoinBlock(null, code)
            }
            p == null && err.value != null -> {
                // Retry only increments bump, for example from 0 to 1; no loading happens here.
                LoadFailedRow(err.value, { bump.intValue = bump.intValue + 1 })
            }
            p == null -> Unit
            else -> {
                Text(p.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // The area note is shown only when area returns a non-blank string.
                area(p.district, p.upazilaId).takeIf { it.isNotBlank() }?.let { SmallNote(it) }
                OrgJoinBlock(p.orgId, null, {}, p)
            }
        }
    }
}
