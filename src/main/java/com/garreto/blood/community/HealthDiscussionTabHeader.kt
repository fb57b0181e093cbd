/*
 * Draws the Health Discussion title with a refresh button, followed by the community notice.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.core.tr

@Composable
internal fun HealthDiscussionTabHeader(reload: MutableIntState) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            tr("Health Discussion", "স্বাস্থ্য আলোচনা"),
            style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f)
        )
        // Each tap increments the reload counter, the same bump the error row's retry action
        // performs.
        IconButton(onClick = { reload.intValue++ }) {
            Icon(
                Icons.Filled.Refresh,
                contentDescription = null
            )
        }
    }
    // The notice is emitted after the Row rather than inside it, so it is not squeezed beside the
    // weighted title.
    CommunityNotice()
}
