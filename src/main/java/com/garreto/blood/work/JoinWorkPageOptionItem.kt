/*
 * Renders one addable business option in the join list as a JoinRow with an Add action. The key k
 * picks the icon through businessIcon, forms the test tag "join_" followed by k, and is handed
 * back to onPick on click.
 */
package com.garreto.blood.work

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

internal class JoinWorkPageOptionItem(
    private val k: String,
    private val title: String,
    private val sub: String,
    private val onPick: (String) -> Unit,
) {
    @Composable
fun LazyItemScope.Content() {
        JoinRow(
            icon = businessIcon(k),
            title = title,
            sub = sub,
            action = tr("Add", "যোগ করুন"),
            tag = "join_$k",
            onClick = { onPick(k) },
        )
    }
}
