/*
 * Renders the confirm button of the removal dialog. A click hands the gateway kind, bizId, scope,
 * callback and every state holder to bizGatewayCardBodyRemove, which decides what to update.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope

/** Confirms removal of the gateway. */
internal class BizGatewayRemoveButton(
    private val scope: CoroutineScope,
    private val onView: (BizGatewayView) -> Unit,
    private val kind: String,
    private val bizId: String,
    private val busyState: MutableState<Boolean>,
    private val errorMsgState: MutableState<String?>,
    private val infoMsgState: MutableState<String?>,
    private val removingState: MutableState<Boolean>,
    private val reauthThenState: MutableState<(() -> Unit)?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // This is read on each recomposition, so the button turns off as soon as busyState becomes
        // true.
        val enabled = !busyState.value
        val modifier = Modifier.testTag("bizpay_remove_yes")
        // The handler is rebuilt only when scope, onView, kind or bizId change. The state holders
        // are used through the references captured at that time.
        val onClick = remember(scope, onView, kind, bizId) {
            {
                bizGatewayCardBodyRemove(
                    kind, bizId, scope, busyState, errorMsgState, infoMsgState,
                    onView, removingState, reauthThenState,
                )
            }
        }
        // The label reads the same busyState, so the button's content and its enabled flag follow
        // one flag.
        TextButton(onClick, modifier, enabled, content = { BizGatewayRemoveLabel(busyState)(this) })
    }
}
