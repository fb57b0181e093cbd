/*
 * Lays out the offline devices screen as a back top bar over a scrolling, padded column. The
 * column shows the info text, then the error text, then either a loading box or the device body,
 * depending on whether page holds a value. Removal goes through OfflineDevicesScreenReload, which
 * stores the returned info text. Marking seen goes through OfflineDevicesScreenMarkSeen and puts
 * failures into errorMsg. Both increment the shared reload counter after they succeed.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.work.testTagsAsIds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OfflineDevicesScreenContent(
    private val onClose: () -> Unit,
    private val scope: CoroutineScope,
    private val info: MutableState<String?>,
    private val errorMsg: MutableState<String?>,
    private val page: MutableState<OffDevicesPage?>,
    private val reload: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .testTagsAsIds()
                .testTag("offline_devices"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            BackTopBar(
                title = OfflineDevicesText.title(),
                onBack = onClose,
            )
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                InfoText(info.value)
                ErrorText(errorMsg.value)
                val stateValue: OffDevicesPage? = page.value
                // With no page yet, the loader shows only while errorMsg is null. A failed load
                // therefore leaves only the error text on screen.
                if (stateValue == null) {
                    if (errorMsg.value == null) LoadingBox()
                } else {
                    // onRemove is a suspend function and launches nothing itself, so the caller
                    // supplies the coroutine, and any revoke failure propagates to that caller. It
                    // is remembered without keys, so it keeps the info and reload states from
                    // first composition.
                    val onRemove = remember<suspend (OffDevRow) -> Unit> {
                        { row: OffDevRow ->
                            OfflineDevicesScreenReload(
                                info = info,
                                reload = reload,
                            )(row)
                        }
                    }
                    // Keyed only on scope: each call launches its own coroutine and returns Unit,
                    // giving the type (OffMarkRow) -> Unit. Its reload and errorMsg stay as first
                    // captured.
                    val onSeen = remember(scope) {
                        { row: OffMarkRow ->
                            scope.launch {
                                OfflineDevicesScreenMarkSeen(
                                    row = row,
                                    reload = reload,
                                    errorMsg = errorMsg,
                                ).markSeen()
                            }
                            Unit
                        }
                    }
                    OfflineDevicesBody(
                        page = stateValue,
                        onRemove = onRemove,
                        onSeen = onSeen,
                    )
                }
            }
        }
    }
}
