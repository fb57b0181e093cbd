/*
 * Renders a full-width show-more button that launches MyReceiptsLoad in `scope` with the current
 * cursor `c` and `list`. It is disabled while `more` is true, so taps are ignored while a load
 * runs.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garreto.blood.core.ui.OutlinedButton
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.MyReceiptsMoreItem(
    scope: kotlinx.coroutines.CoroutineScope,
    asUid: String,
    c: String?,
    items: androidx.compose.runtime.MutableState<List<Invoice>>,
    list: List<Invoice>,
    cursor: androidx.compose.runtime.MutableState<String?>,
    more: androidx.compose.runtime.MutableState<Boolean>,
    errorMsg: androidx.compose.runtime.MutableState<String?>,
) {
    OutlinedButton(
        onClick = remember(scope, asUid, c, items, list, cursor) {
            {
                scope.launch {
                    MyReceiptsLoad(more, asUid, c, list, items, cursor, errorMsg).run()
                }
            }
        },
        enabled = !more.value,
        modifier = Modifier.fillMaxWidth(),
        content = { ShowMoreLabel(more) },
    )
}
