/*
 * Builds the header item of a lazy list: a bold title row with a refresh button, followed by
 * CommunityNotice. The reload counter is passed in, so the caller owns it and decides what a
 * change in it triggers.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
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

internal class HealthTipsHeaderItem(
    private val reload: MutableIntState,
) {
    val content: @Composable LazyItemScope.() -> Unit =
        {
            // Title row with a reload button, followed by the community notice
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f makes the title take all the width the icon button leaves, which
                // pushes the button to the end of the row.
                Text(
                    text = tr("Health Tips", "হেলথ টিপস"),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                // Each press adds one, so repeated presses still change the value, going from 0 to
                // 1 to 2.
                IconButton(onClick = { reload.value++ }) {
                    // A null content description gives the icon no spoken label for accessibility
                    // services.
                    Icon(Icons.Default.Refresh, null)
                }
            }

            CommunityNotice()

        }
}
