/*
 * Renders a text button, at least 48 dp tall, that cancels the pending leave by setting the shared
 * leaving state back to null.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.TextButton

@Composable
internal fun MembershipsCancelButton(leaving: MutableState<Membership?>) {
    // Nothing else happens here; no request is sent.
    TextButton(
        modifier = Modifier.heightIn(min = 48.dp),
        onClick = { leaving.value = null },
        content = { Text(OrgText.cancel()) },
    )
}
