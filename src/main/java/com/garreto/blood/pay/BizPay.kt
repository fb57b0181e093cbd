package com.garreto.blood.pay

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.core.ui.TextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** The business's own payment gateway: loaded once, then shown, changed, switched or removed. */
@Composable
fun BizGatewayCard(kind: String, bizId: String) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val scheme = MaterialTheme.colorScheme
    val view = remember(kind, bizId) { mutableStateOf<BizGatewayView?>(null) }
    val loadError = remember(kind, bizId) { mutableStateOf<String?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val editing = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val removing = remember { mutableStateOf(false) }
    val reauthThen = remember { mutableStateOf<(() -> Unit)?>(null) }
    LaunchedEffect(kind, bizId) {
        try {
            view.value = BizPayApi.get(kind, bizId)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            loadError.value = BizPayText.gwError(e)
        }
    }
    val onView = remember(kind, bizId) { { v: BizGatewayView -> view.value = v } }
    Card(Modifier.fillMaxWidth().testTag("bizpay_card")) {
        BizGatewayCardBodyContent(loadError.value, view.value, view.value?.gateway, scheme, scope, kind, bizId, context, onView,
            errorMsg, infoMsg, editing, busy, removing, reauthThen)
    }
    if (removing.value) {
        AlertDialog(
            onDismissRequest = { if (!busy.value) removing.value = false },
            title = { Text(BizPayText.REMOVE_TITLE) },
            text = { Text(BizPayText.REMOVE_TEXT) },
            confirmButton = { BizGatewayRemoveButton(scope, onView, kind, bizId, busy, errorMsg, infoMsg, removing, reauthThen)() },
            dismissButton = { BizGatewayCancelButton(removing, busy)() },
        )
    }
    reauthThen.value?.let { then -> PayReauthDialog({ reauthThen.value = null }) { reauthThen.value = null; then() } }
}

/** Runs one gateway call with the card's busy flag and messages; a call that needs a fresh login waits for it. */
private fun gatewayCall(
    scope: CoroutineScope, busy: MutableState<Boolean>, errorMsg: MutableState<String?>, infoMsg: MutableState<String?>,
    reauthThen: MutableState<(() -> Unit)?>, call: suspend () -> Unit,
) {
    scope.launch {
        busy.value = true
        errorMsg.value = null
        infoMsg.value = null
        try {
            call()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            if (PayReauth.needed(e)) reauthThen.value = { gatewayCall(scope, busy, errorMsg, infoMsg, reauthThen, call) }
            else errorMsg.value = BizPayText.gwError(e)
        }
        busy.value = false
    }
}

/** Switches the saved gateway on or off. */
internal fun toggleGateway(
    kind: String, bizId: String, scope: CoroutineScope, busy: MutableState<Boolean>, errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>, onView: (BizGatewayView) -> Unit, removing: MutableState<Boolean>,
    reauthThen: MutableState<(() -> Unit)?>, on: Boolean,
) = gatewayCall(scope, busy, errorMsg, infoMsg, reauthThen) {
    onView(BizPayApi.toggle(kind, bizId, on))
    removing.value = false
    infoMsg.value = if (on) BizPayText.CONNECTED else BizPayText.TURNED_OFF
}

/** Removes the saved gateway, once confirmed. */
internal fun bizGatewayCardBodyRemove(
    kind: String, bizId: String, scope: CoroutineScope, busy: MutableState<Boolean>, errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>, onView: (BizGatewayView) -> Unit, removing: MutableState<Boolean>,
    reauthThen: MutableState<(() -> Unit)?>,
) = gatewayCall(scope, busy, errorMsg, infoMsg, reauthThen) {
    onView(BizPayApi.remove(kind, bizId))
    removing.value = false
    infoMsg.value = BizPayText.REMOVED
}

/** Opens a ৳1 sandbox checkout in the browser, so the owner sees what payers see. */
internal fun payBusinessSelfTest(
    scope: CoroutineScope, busy: MutableState<Boolean>, errorMsg: MutableState<String?>, infoMsg: MutableState<String?>,
    kind: String, bizId: String, context: Context, scheme: ColorScheme,
) {
    scope.launch {
        busy.value = true
        errorMsg.value = null
        infoMsg.value = null
        try {
            val c = BizPayApi.selfTest(kind, bizId)
            BizPayNav.waitingId = c.checkoutId
            if (BizCheckout.open(context, c.url, scheme.primary.toArgb())) infoMsg.value = BizPayText.SELF_TEST_NOTE
            else errorMsg.value = BizPayText.NO_BROWSER
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = BizPayText.gwError(e)
        }
        busy.value = false
    }
}

/** The connect form: gateway, mode and the four credentials, checked by the gateway before saving. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BizGatewayForm(
    kind: String, bizId: String, gateway: BizGateway?, ready: Set<String>,
    onSaved: (BizGatewayView) -> Unit, onCancel: (() -> Unit)?,
) {
    val scope = rememberCoroutineScope()
    val provider = remember { mutableStateOf(gateway?.provider ?: "bkash") }
    val mode = remember { mutableStateOf(gateway?.mode ?: BizPayRules.SANDBOX) }
    val appKey = remember { mutableStateOf("") }
    val appSecret = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxWidth().testTag("bizpay_form"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(BizPayText.PROVIDER_LABEL, style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { BizGatewayProviderChips(ready, provider)(this) }
        Text(BizPayText.MODE_LABEL, style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            for (m in BizPayRules.MODES) {
                FilterChip(mode.value == m, { mode.value = m }, { Text(BizPayText.mode(m)) }, Modifier.testTag("bizpay_mode_$m"))
            }
        }
        SmallNote(BizPayText.MODE_HINT)
        SmallNote(BizPayText.CREDS_HINT)
        for ((state, label, tag) in listOf(
            Triple(appKey, BizPayText.APP_KEY, "app_key"), Triple(appSecret, BizPayText.APP_SECRET, "app_secret"),
            Triple(username, BizPayText.USERNAME, "username"), Triple(password, BizPayText.PASSWORD, "password"),
        )) {
            OutlinedTextField(state.value, { state.value = it }, Modifier.fillMaxWidth().testTag("bizpay_$tag"), label = { Text(label) },
                singleLine = true, visualTransformation = if (tag == "app_key" || tag == "username") androidx.compose.ui.text.input.VisualTransformation.None else PasswordVisualTransformation())
        }
        SmallNote(BizPayText.SECRET_LINE)
        ErrorText(errorMsg.value)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (onCancel != null) TextButton(onCancel, enabled = !busy.value) { Text(BizPayText.CANCEL) }
            Button({
                val creds = BizCreds(appKey.value, appSecret.value, username.value, password.value)
                if (!BizPayRules.credsOk(creds)) errorMsg.value = BizPayText.ERR_FILL
                else scope.launch {
                    busy.value = true
                    errorMsg.value = null
                    try {
                        onSaved(BizPayApi.set(kind, bizId, provider.value, mode.value, creds))
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        errorMsg.value = BizPayText.gwError(e)
                    }
                    busy.value = false
                }
            }, Modifier.testTag("bizpay_save"), enabled = !busy.value && provider.value in ready) {
                ButtonContent(busy.value, if (busy.value) BizPayText.VERIFYING else BizPayText.VERIFY_ADD)
            }
        }
    }
}

/** The gateway's status as a small coloured tag. */
@Composable
fun BizGatewayStatusTag(status: String) {
    val cs = MaterialTheme.colorScheme
    when (status) {
        BizPayRules.ACTIVE -> Tag(BizPayText.status(status), cs.primaryContainer, cs.onPrimaryContainer)
        BizPayRules.ERROR -> Tag(BizPayText.status(status), cs.errorContainer, cs.onErrorContainer)
        else -> Tag(BizPayText.status(status), cs.surfaceVariant, cs.onSurfaceVariant)
    }
}

/** The frozen banner's text. */
@Composable
fun BizGatewayFrozenContent(scheme: ColorScheme) {
    BizGatewayFrozenText(scheme)()
}

/** What is saved: gateway, mode, the key's last four, when it was checked, and any problem or hold. */
@Composable
fun BizGatewaySaved(gw: BizGateway) {
    Column(Modifier.testTag("bizpay_saved"), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(BizPayText.provider(gw.provider) + " · " + BizPayText.mode(gw.mode), style = MaterialTheme.typography.bodyLarge)
        if (gw.appKeyLast4.isNotBlank()) Text(BizPayText.keyLine(gw.appKeyLast4), style = MaterialTheme.typography.bodySmall)
        if (gw.verifiedAt > 0) Text(BizPayText.verifiedAt(gw.verifiedAt), style = MaterialTheme.typography.bodySmall)
        if (gw.mode == BizPayRules.SANDBOX) SmallNote(BizPayText.TEST_NOTE)
        if (gw.status == BizPayRules.ERROR) Text(gw.lastError.ifBlank { BizPayText.PROBLEM_TEXT }, color = MaterialTheme.colorScheme.error)
        if (gw.status == BizPayRules.OFF) SmallNote(BizPayText.OFF_TEXT)
        if (BizPayRules.onHold(gw)) SmallNote(BizPayText.hold(gw.holdUntil) + " · " + BizPayText.HOLD_WHY)
    }
}
