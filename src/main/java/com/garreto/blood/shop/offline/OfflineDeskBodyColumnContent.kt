/*
 * Renders the offline desk body as status lines followed by a full-width sync button that launches
 * store.syncNow() in the supplied coroutine scope. The button's label comes from
 * OfflineDeskSendNowContent, built from the same status state. Reading st.value and online.value
 * inside the composable makes it recompose whenever either changes.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.OutlinedButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OfflineDeskBodyColumnContent(
    private val scope: CoroutineScope,
    private val store: OfflineStore,
    private val st: State<OfflineStatus>,
    private val online: State<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            OfflineStatusLines(st.value, online.value)
            // The lambda is remembered per scope and store, so recompositions pass the same
            // onClick instance and a new one is made only when either key changes.
            val syncNowClick = remember<() -> Unit>(scope, store) { { scope.launch { store.syncNow() } } }
            // The button is disabled while offline or while the status reports a sync in progress.
            OutlinedButton(
                onClick = syncNowClick,
                modifier = Modifier.fillMaxWidth().testTag("offline_sync_now"),
                enabled = online.value && !st.value.syncing,
            ) { with(OfflineDeskSendNowContent(st)) { Content() } }
        }
    }
}
