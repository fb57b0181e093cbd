package com.garreto.blood.work

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.shop.counter.DeskKey
import com.garreto.blood.shop.counter.DeskText
import com.garreto.blood.shop.counter.PinField
import com.garreto.blood.shop.offline.OffDevRow
import com.garreto.blood.shop.offline.OfflineDevicesApi
import com.garreto.blood.shop.offline.OfflineDevicesText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * 데스크 PIN 등록/변경/해제 카드.
 */
@Composable
internal fun DeskPinCard(
    setAt: Long,
    onSave: suspend (String) -> Long,
    onClear: suspend () -> Unit,
    tag: String = "desk_pin_card",
) {
    val scope = rememberCoroutineScope()
    // Keyed on setAt, so a new value from the caller resets the local copy. Until then, saves and
    // clears update it locally.
    var at by remember(setAt) { mutableLongStateOf(setAt) }
    /** 등록 칸 펼침 여부 — 설정된 상태에선 평소 숨기고 [변경] 누를 때만 펼친다. */
    var edit by remember { mutableStateOf(false) }
    var pin by remember { mutableStateOf("") }
    var again by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    var pinErr by remember { mutableStateOf<String?>(null) }
    var againErr by remember { mutableStateOf<String?>(null) }
    var ok by remember { mutableStateOf<String?>(null) }
    var confirm by remember { mutableStateOf(false) }
    val pad = MaterialTheme.colorScheme

    fun save() {
        err = null
        pinErr = null
        againErr = null
        ok = null
        // Earlier messages are cleared first. The format is checked before the match, so at most
        // one field error shows.
        if (!DeskKey.validPin(pin)) {
            pinErr = DeskText.pinDigits()
            return
        }
        if (pin != again) {
            againErr = StaffPinText.mismatch()
            return
        }
        // The PIN is captured before launching, so the value sent is the one that passed
        // validation.
        val keep = pin
        scope.launch {
            busy = true
            // 취소는 다시 던지고, 시간 초과를 포함한 나머지 실패만 오류로 보여준다.
            val result = try {
                Result.success(onSave(keep))
            } catch (e: Throwable) {
                // TimeoutCancellationException is a subclass of CancellationException, so it must
                // be excluded by name. Otherwise a timeout would be rethrown and end silently
                // instead of showing an error.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess {
                // The returned value becomes the new setAt. Only a value above 0 switches the card
                // to the "set" view. Otherwise the entry form stays open.
                at = it
                edit = false
                pin = ""
                again = ""
                ok = StaffPinText.saved()
            }.onFailure {
                err = userText(it)
            }
            // Reset only after the outcome is applied, so the controls re-enable with the result
            // already shown.
            busy = false
        }
    }

    Column(modifier = Modifier.fillMaxWidth().testTag(tag),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = DeskText.pinTitle(), style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold)
        SmallNote(StaffPinText.hint())
        InfoText(msg = ok)
        // 평소엔 상태 + 변경/해제 버튼만 — 등록 칸은 [변경]/미설정 때만 펼친다.
        if (at > 0 && !edit) {
            Text(text = StaffPinText.isSet(), color = pad.primary,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.testTag("desk_pin_is_set"))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top) {
                SmallAction(
                        label = StaffPinText.change(), icon = R.drawable.ic_edit,
                        onClick = {
                            ok = null
                            edit = true
                        },
                        modifier = Modifier.heightIn(min = 48.dp).testTag("desk_pin_change"),
                        busy = busy)
                SmallAction(
                        label = DeskText.remove(), icon = R.drawable.ic_delete,
                        onClick = { confirm = true },
                        modifier = Modifier.heightIn(min = 48.dp).testTag("desk_pin_clear"),
                        busy = busy)
            }
        } else {
            PinField(value = pin, label = DeskText.pinDigits(),
                    modifier = Modifier.testTag("desk_pin_new"),
                    onChange = { pin = it; err = null; pinErr = null },
                    error = pinErr, enabled = !busy, imeAction = ImeAction.Next)
            PinField(value = again, label = StaffPinText.again(),
                    modifier = Modifier.testTag("desk_pin_again"),
                    onChange = { again = it; err = null; againErr = null },
                    error = againErr, enabled = !busy,
                    onDone = { save() })
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top) {
                // Cancel is offered only when a PIN already exists. With none set, the form is the
                // only view and there is nothing to return to.
                if (at > 0) {
                    TextButton(onClick = {
                                edit = false
                                pin = ""
                                again = ""
                                err = null
                                pinErr = null
                                againErr = null
                            }, modifier = Modifier.weight(1f).heightIn(min = 48.dp),
                            enabled = !busy) { Text("CANCEL") }
                }
                Button(
                        onClick = { save() },
                        modifier = Modifier.weight(1f).heightIn(min = 48.dp)
                                .testTag("desk_pin_save"),
                        enabled = !busy && pin.isNotEmpty() && again.isNotEmpty(),
                ) { ButtonContent(busy = busy, label = DeskText.savePin(), icon = R.drawable.ic_lock) }
            }
        }
        ErrorText(err)
    }
    if (confirm) {
        FormDialog(title = StaffPinText.clearAsk(),
                onDismiss = { confirm = false },
                body = { Text(StaffPinText.clearBody()) },
                confirmButton = {
                    TextButton(onClick = {
                        err = null
                        scope.launch {
                            busy = true
                            try {
                                onClear()
                                // Dropping at to 0 brings back the entry form without a cancel
                                // button.
                                at = 0
                                ok = StaffPinText.cleared()
                                // Closed only on success. On failure the dialog stays open for a
                                // retry, and the message appears in the card's error text.
                                confirm = false
                            } catch (e: Throwable) {
                                err = userText(e)
                            }
                            busy = false
                        }
                    }, enabled = !busy) { Text(DeskText.remove()) }
                },
                dismissButton = {
                    TextButton(onClick = { confirm = false }) { Text("CANCEL") }
                })
    }
}

/**
 * 매장 단말(shop) 목록 — 불필요한 단말은 [해제](철회)로 막는다. 복원 버튼 없음.
 */
@Composable
fun ShopDevicesSection(kind: String, bizId: String, devices: List<OffDevRow>? = null) {
    val scope = rememberCoroutineScope()
    var list by remember(kind, bizId) { mutableStateOf(devices) }
    var err by remember { mutableStateOf<String?>(null) }
    var formErr by remember { mutableStateOf<String?>(null) }
    var target by remember { mutableStateOf<OffDevRow?>(null) }
    var busy by remember { mutableStateOf(false) }
    var reload by remember { mutableIntStateOf(0) }
    LaunchedEffect(kind, bizId, reload) {
        // When the caller supplies devices, the first run uses them without a request. Any later
        // run, with reload above 0, always fetches.
        if (devices != null && reload == 0) return@LaunchedEffect
        // 취소는 다시 던지고, 시간 초과를 포함한 나머지 실패만 오류로 보여준다.
        val result = try {
            Result.success(OfflineDevicesApi.load(kind, bizId))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { data ->
            list = data.devices.filter { it.shop && !it.revoked }
            err = null
        }.onFailure {
            err = userText(it)
        }
    }
    // A null list with no error means loading, and nothing is drawn. With an error, only the retry
    // row shows. Retry clears the error and bumps reload, which restarts the effect.
    val shown = list ?: run {
        if (err != null) LoadFailedRow(error = err ?: "",
                onRetry = { err = null; reload++ }, modifier = Modifier.testTag("shop_devices_failed"))
        return
    }
    val pad = MaterialTheme.colorScheme
    Card(modifier = Modifier.fillMaxWidth().testTag("shop_devices"),
        colors = CardDefaults.cardColors(containerColor = pad.surfaceContainerLow)) {
        Column(modifier = Modifier.padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)) {
            val rows = shown
            SectionHead(icon = R.drawable.ic_phone, title = "${OfflineDevicesText.title()}"
                    + " · ${rows.size}${PeopleText.countUnit()}")
            if (rows.isEmpty()) {
                SmallNote("없음.")
            } else {
                rows.forEach { it ->
                    Row(modifier = Modifier.fillMaxWidth().testTag("shop_device_${it.key.take(10)}"),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically) {
                        val tod = it.userXS
                        val name = it.name
                        Column(modifier = Modifier.weight(1f)) {
                            Text(text = if (name.isBlank()) it.series else name,
                                    style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
                            // If seenAt formats to "—", the registration time is shown instead.
                            // The first 16 characters are kept and 'T' becomes a space, so an
                            // ISO-style stamp shows the date, hour and minute without seconds.
                            val str = (if (DateTimeText.dateTime(it.seenAt) == "—") it.at else it.seenAt).take(16).replace('T', ' ')
                            SmallNote(if (tod != null && tod.name.isNotBlank())
                                        "${tod.name} · ${str}" else str)
                        }
                        SmallAction(label = OfflineDevicesText.remove(), icon = R.drawable.ic_lock_open,
                                onClick = { target = it },
                                modifier = Modifier.heightIn(min = 44.dp),
                                enabled = !busy)
                    }
                }
            }
            ErrorText(formErr)
        }
    }
    // 해제(철회) 확정.
    target?.let { row ->
        val name = if (row.name.isBlank()) row.series else row.name
        FormDialog(title = OfflineDevicesText.removeQ(name),
                onDismiss = { target = null },
                body = { SmallNote(OfflineDevicesText.removeNote()) },
                confirmButton = {
                    TextButton(onClick = {
                        val t = row.key
                        formErr = null
                        scope.launch {
                            busy = true
                            try {
                                OfflineDevicesApi.revoke(t)
                                // The dialog closes only on success. On failure it stays open, and
                                // formErr shows under the list.
                                target = null
                                // Refetches the list so the revoked device drops out through the
                                // revoked filter.
                                reload++
                            } catch (e: Throwable) {
                                formErr = userText(e)
                            }
                            busy = false
                        }
                    }, enabled = !busy) { Text(OfflineDevicesText.remove()) }
                },
                dismissButton = {
                    TextButton(onClick = { target = null }) { Text("CANCEL") }
                })
    }
}
