package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.Features
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.work.MyWork
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
fun OrgJoinBlock(orgId: String?, code: String?, onPreview: (OrgPreview) -> Unit = {}, initial: OrgPreview? = null) {
    // With the feature off, nothing is composed and no effect is started.
    if (!Features.on("org_members")) return
    // 既に所属している血液機関では表示しない
    if (orgId != null && MyWork.summary.value.bloodBanks.any { it.id == orgId }) return
    val scope = rememberCoroutineScope()
    val guest = LoginGate.isGuest
    // Keyed on orgId and code, so a new target drops the old preview and error. joined, busy and
    // bump are not keyed and survive the change.
    val preview = remember(orgId, code) { mutableStateOf<OrgPreview?>(initial) }
    val err = remember(orgId, code) { mutableStateOf<String?>(null) }
    val joined = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val bump = remember { mutableIntStateOf(0) }
    // 初期 preview があれば bump されるまで再取得しない
    LaunchedEffect(orgId, code, guest, bump.intValue) {
        if (guest) return@LaunchedEffect
        // With an initial preview, the first run skips the fetch because bump is still 0. Any
        // later bump forces a fetch even if orgId and code have not changed.
        if (initial != null && bump.intValue == 0) return@LaunchedEffect
        val result = try {
            Result.success(OrgApi.preview(orgId, code))
        } catch (e: Throwable) {
            // タイムアウト以外のキャンセルはそのまま伝播させる
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { preview.value = it; err.value = null; onPreview(it) }
            .onFailure { err.value = it.userText() }
    }
    Column(
        Modifier.fillMaxWidth().testTag("org_join"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        val p = preview.value
        if (guest) {
            Button(
                onClick = { LoginGate.requestGuestGate("user"); bump.intValue++ },
                modifier = Modifier.heightIn(min = 48.dp).testTag("org_join_go"),
            ) { ButtonContent(false, OrgText.join(), R.drawable.ic_group_round) }
        } else if (p != null) {
            if (p.mine == "active") {
                // 参加済み
                Text(
                    OrgText.memberLine(), Modifier.testTag("org_join_member"),
                    style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold,
                )
            } else if (p.mine == "requested") {
                // 申請中。ここから取り下げられる
                Text(
                    OrgText.waitingLine(), Modifier.testTag("org_join_waiting"),
                    style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold,
                )
                TextButton(
                    onClick = {
                        scope.launch {
                            // Earlier messages are cleared first, so an old result never shows
                            // next to a new error.
                            busy.value = true; err.value = null; joined.value = null
                            // A blank token is passed as null.
                            OrgApi.runCatching { cancelJoin(p.token.takeUnless { it.isBlank() }) }
                                .onSuccess {
                                    // mine is cleared locally, so the next composition shows the
                                    // join button without a new fetch.
                                    preview.value = p.copy(mine = null)
                                    joined.value = OrgText.withdrawnForPreview(p.display)
                                }
                                .onFailure { err.value = it.userText() }
                            busy.value = false
                        }
                    },
                    modifier = Modifier.heightIn(min = 48.dp).testTag("org_join_back"),
                    enabled = !busy.value,
                ) {
                    ButtonContent(busy.value, OrgText.takeBack())
                }
            } else {
                Button(
                    onClick = {
                        scope.launch {
                            busy.value = true; err.value = null; joined.value = null
                            OrgApi.runCatching { join(orgId, code) }
                                .onSuccess { result ->
                                    val current = preview.value
                                    // The server message wins. If it is blank, the text is built
                                    // from the current preview, or is empty when no preview is
                                    // set.
                                    joined.value = result.message.ifBlank {
                                        current?.let { OrgText.joinedForPreview(it.display) }.orEmpty()
                                    }
                                }
                                .onFailure { err.value = it.userText() }
                            busy.value = false
                        }
                    },
                    modifier = Modifier.heightIn(min = 48.dp).testTag("org_join_go"),
                    enabled = !busy.value,
                ) {
                    ButtonContent(busy.value, OrgText.join(), R.drawable.ic_group_round)
                }
            }
        }
        // 送信結果とエラー
        InfoText(joined.value)
        ErrorText(err.value)
    }
}
