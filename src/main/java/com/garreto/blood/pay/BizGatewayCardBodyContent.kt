/*
 * Renders the body of a business payment-gateway card and picks one of three layouts from the
 * loaded view and saved gateway: the saved gateway with its controls, the connect form, or a
 * not-set note. The MutableState holders are owned by the caller and shared with the callbacks
 * here: toggleGateway and payBusinessSelfTest receive busy, errorMsg and infoMsg, and the form's
 * onSaved writes editing and the messages. The busy flag disables every button, so one request
 * runs at a time. The change history and the manual-payment note are drawn below whichever layout
 * is chosen.
 */
package com.garreto.blood.pay

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun BizGatewayCardBodyContent(
    loadError: String?,
    view: BizGatewayView?,
    gateway: BizGateway?,
    scheme: ColorScheme,
    scope: CoroutineScope,
    kind: String,
    bizId: String,
    context: Context,
    onView: (BizGatewayView) -> Unit,
    errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
    editing: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    removing: MutableState<Boolean>,
    reauthThen: MutableState<(() -> Unit)?>,
) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppIcon(R.drawable.ic_payments, null, Modifier.size(22.dp), scheme.primary)
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = BizPayText.TITLE, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // The status tag shows only once a view has loaded; a loaded view with no saved
            // gateway is tagged "off".
            if (view !== null) {
                BizGatewayStatusTag(status = gateway?.status ?: "off")
            }
        }
        Text(text = BizPayText.DIRECT_OWNER, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.testTag("bizpay_direct"))
        SmallNote(text = BizPayText.HELP_AUTO)
        // A load error takes precedence, so errorMsg is hidden while loadError is non-null.
        ErrorText(text = loadError ?: errorMsg.value)
        InfoText(text = infoMsg.value)
        if (view !== null) {
            // Connecting needs a view that is neither frozen nor unavailable, and the form opens
            // when editing or when nothing is saved yet. Example: frozen view with a saved gateway
            // gives canConnect false and connectOpen false, so the saved details show with only
            // the Remove button.
            val canConnect = !view.frozen && view.available
            val connectOpen = canConnect && (editing.value || gateway === null)
            // A frozen view shows the frozen banner and never the unavailable note, even when both
            // apply.
            if (view.frozen) {
                Surface(modifier = Modifier.fillMaxWidth().testTag("bizpay_frozen"), shape = RoundedCornerShape(12.dp), color = scheme.errorContainer) {
                    BizGatewayFrozenContent(scheme = scheme)
                }
            } else if (view.available.not()) {
                SmallNote(text = BizPayText.UNAVAILABLE)
            }
            if (gateway !== null && connectOpen.not()) {
                BizGatewaySaved(gw = gateway)
                if (canConnect) {
                    // Only the exact status "active" checks the switch; every other status shows
                    // it unchecked.
                    val on = gateway.status == "active"
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                        Text(text = if (on) BizPayText.TURN_OFF else BizPayText.TURN_ON, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f).testTag("bizpay_toggle_label"))
                        // The lambda is rebuilt only when one of these keys changes, and the
                        // switch's new value is passed last to toggleGateway as the requested
                        // state.
                        Switch(checked = on, onCheckedChange = remember(scope, onView, kind, bizId) { { on: Boolean ->
                                toggleGateway(kind, bizId, scope, busy, errorMsg, infoMsg, onView, removing, reauthThen, on)
                            }
                        }, modifier = Modifier.testTag("bizpay_toggle"), enabled = !busy.value)
                    }
                    // Self-test sits inside the canConnect branch, so it needs a connectable view
                    // as well as BizPayRules.canSelfTest.
                    if (BizPayRules.canSelfTest(v = view)) {
                        Button(onClick = remember(scope, kind, bizId, context, scheme) { { payBusinessSelfTest(scope, busy, errorMsg, infoMsg, kind, bizId, context, scheme) }
                        }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("bizpay_self_test"), enabled = !busy.value, content = {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // busy is shared with the toggle, so the spinner and testing label
                                // also appear while a toggle request runs.
                                if (busy.value) {
                                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                                }
                                Text(text = if (busy.value) BizPayText.VERIFYING else BizPayText.SELF_TEST)
                            }
                        })
                    }
                }
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (canConnect) {
                        // Setting editing makes connectOpen true on the next recomposition,
                        // swapping these controls for the form, and clearing both messages stops
                        // old results showing over it.
                        OutlinedButton(onClick = remember { {
                                    editing.value = true
                                    errorMsg.value = null
                                    infoMsg.value = null
                                }
                            }, modifier = Modifier.weight(1f).heightIn(min = 48.dp).testTag("bizpay_change"), enabled = !busy.value, content = {
                                Text(text = BizPayText.CHANGE)
                            })
                    }
                    // Remove only raises the removing flag and makes no call here; unlike Change,
                    // it is offered even when the view is frozen or unavailable.
                    OutlinedButton(onClick = remember { { removing.value = true } },
                        modifier = Modifier.weight(1f).heightIn(min = 48.dp).testTag("bizpay_remove"), enabled = !busy.value, content = {
                            Text(text = BizPayText.REMOVE)
                        })
                }
            } else if (connectOpen) {
                // On save the new view goes to onView first, then editing closes and the CONNECTED
                // notice replaces any error.
                BizGatewayForm(kind = kind, bizId = bizId, gateway = gateway, ready = view.ready, onSaved = remember(onView) { { n: BizGatewayView ->
                            onView(n)
                            editing.value = false
                            errorMsg.value = null
                            infoMsg.value = BizPayText.CONNECTED
                        }
                    }, onCancel = if (gateway !== null) remember { { editing.value = false } } else null)
            } else {
                // Reached only when nothing is saved and connecting is blocked by a frozen or
                // unavailable view.
                Text(text = BizPayText.NOT_SET, style = MaterialTheme.typography.bodyMedium, color = scheme.onSurfaceVariant, modifier = Modifier.testTag("bizpay_none"))
            }
        }
        // Only the latest five changes are listed, and not while editing
        val pins = (view?.history ?: emptyList()).take(5)
        if (pins.isNotEmpty() && editing.value.not()) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.testTag("bizpay_history")) {
                Text(text = BizPayText.HISTORY, style = MaterialTheme.typography.labelLarge)
                pins.forEach { ch ->
                    Text(text = BizPayText.change(ch), style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
                }
            }
        }
        // Drawn in every state, including before the view loads.
        SmallNote(text = BizPayText.MANUAL_STAYS)
    }
}
