/*
 * Renders the confirm button of the device removal prompt. Clicking it clears the shared removing
 * state and launches ShopDevicesSectionRevokeJob with the row and the shared busy, error, info and
 * reload states.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import androidx.compose.material3.Text
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.shop.counter.DeskText
import com.garreto.blood.shop.offline.OffDevRow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Confirms removal of a shop device: closes the prompt and starts the removal request.
class ShopDevicesRemoveGoButton(
    private val scope: CoroutineScope,
    private val row: OffDevRow,
    private val removing: MutableState<OffDevRow?>,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val reload: MutableIntState,
) {
    @Composable
    fun Content() {
    TextButton(
        {
            // The prompt closes before the coroutine starts; the row was captured in the
            // constructor, so clearing removing does not lose it.
            removing.value = null
            // The job runs as a child of scope, so cancelling scope also cancels this request.
            scope.launch { ShopDevicesSectionRevokeJob(busy, errorMsg, row, infoMsg, reload)() }
        },
        modifier = Modifier.heightIn(min = 48.dp).testTagsAsIds().testTag("shop_device_remove_go"),
    ) { Text(DeskText.remove()) }
}
}
