/*
 * Shows the candidate visits for attaching a package sale. Depending on the state, it shows a
 * failed-load row with retry, a loading row, an empty message, or one row per candidate with an
 * attach button. All state lives in MutableState objects passed in, so the caller owns it and this
 * class reads or writes it during composition. Pressing attach launches
 * PackagesPaneKtAttachDialog3111111 in the given scope, which reports back through the same busy
 * and error states.
 */
package com.garreto.blood.doctor.packages

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.core.ui.SmallAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PackagesPaneKtAttachDialog3(
    val rowsState: MutableState<List<AttachRow>?>,
    val loadErrorState: MutableState<String?>,
    val reloadState: MutableIntState,
    val scope: CoroutineScope,
    val doctorUid: String?,
    val sale: PkgSale,
    val context: Context,
    val onDone: () -> Unit,
    val busyState: MutableState<String?>,
    val errorMsgState: MutableState<String?>,
) {

    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.testTag("pkg_attach"),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            val rows = rowsState.value
            val loadError = loadErrorState.value
            // The error is tested before the plain null case because rows stay null both while
            // loading and after a failed load, and only a non-null error tells the two apart.
            if (rows == null && loadError != null) {
                // Retry only increments reloadState, so the code that fetches rows must observe
                // that counter to load again; remember keeps one lambda across recompositions.
                val onRetry: () -> Unit = remember { { reloadState.intValue += 1 } }
                LoadFailedRow(loadError, onRetry)
            } else if (rows == null) {
                LoadingRow()
            } else if (rows.isEmpty()) {
                Muted(PkgText.attachNone())
            } else {
                for (row in rows) {
                    Row(
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("pkg_attach_row"),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            row.text,
                            Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        val attachBtn = PkgText.attachBtn()
                        // The row whose attach request is in flight shows as loading
                        val isAttaching = busyState.value == (row.appointmentId ?: row.walkinId)
                        // While any row's request is in flight, every row's button is disabled.
                        val enabled = busyState.value == null
                        val onAttach: () -> Unit = remember(scope, row, doctorUid, sale, context, onDone) {
                            {
                                scope.launch {
                                    PackagesPaneKtAttachDialog3111111(
                                        row, busyState, errorMsgState, doctorUid, sale, context, onDone,
                                    )(this)
                                }
                            }
                        }
                        SmallAction(
                            attachBtn,
                            null,
                            onAttach,
                            Modifier.testTag("pkg_attach_go"),
                            true,
                            enabled,
                            isAttaching,
                        )
                    }
                }
            }
            // The attach error shows under the content in every branch, even while loading or
            // after a failed load.
            ErrorText(errorMsgState.value)
        }
    }
}
