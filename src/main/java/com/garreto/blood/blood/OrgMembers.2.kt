package com.garreto.blood.blood

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.userText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/** 对成员的是/否答复；进行中不重复提交。 */
private fun answerButtonsAnswer(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    orgId: String,
    m: OrgMember,
    onChanged: () -> Unit,
    yes: Boolean,
) {
    // The check and the set both run on the caller before launch, so a second tap before the
    // coroutine starts is still rejected.
    if (busy.value) return
    busy.value = true
    err.value = null
    scope.launch {
        // 取消照常抛出，超时按普通失败处理
        val result = try {
            OrgApi.answer(orgId, m.uid, yes)
            Result.success(Unit)
        } catch (t: Throwable) {
            // Kotlin's CancellationException is this same JVM type. Rethrowing it lets scope
            // cancellation propagate. Without the rethrow, the coroutine would keep writing state
            // after the scope is gone.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Result.failure(t)
        }
        result.onSuccess { onChanged() }
            .onFailure { t ->
                err.value = t.userText()
                // 409 时同样刷新
                if ((t as? ServerError)?.status == 409) onChanged()
            }
        // busy clears only after the callbacks have run, so onChanged still sees the answer as in
        // progress.
        busy.value = false
    }
}

/**
 * 组织码卡：显示、复制与更换组织码。
 */
@Composable
fun JoinLinkCard(orgId: String, initialCode: String? = null) {
    val ctx = LocalContext.current
    val clip = androidx.compose.ui.platform.LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // Keyed on orgId, so switching org resets code and err. bump, confirm and busy are not keyed
    // and carry over.
    var code by remember(orgId) { mutableStateOf(initialCode) }
    var err by remember(orgId) { mutableStateOf<String?>(null) }
    var bump by remember { mutableIntStateOf(0) }
    var confirm by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    // 首次有传入的码就直接用，否则拉取一次
    LaunchedEffect(orgId, bump) {
        // The passed-in code is used only on the first run. Once Retry has bumped the counter,
        // every run fetches, even if initialCode was given.
        if (initialCode != null && bump == 0) return@LaunchedEffect
        val result = try {
            Result.success(OrgApi.link(orgId))
        } catch (t: Throwable) {
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Result.failure(t)
        }
        // A successful fetch clears any earlier error.
        result.onSuccess { code = it; err = null }
            .onFailure { err = it.userText() }
    }
    androidx.compose.material3.Card(
        modifier = Modifier.fillMaxWidth().testTag("join_link"),
        colors = androidx.compose.material3.CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
        ),
    ) {
        Column(Modifier.padding(14.dp)) {
            Text("组织码（低调项：不想别人偷看就收进折叠；日常不用刷）", fontWeight = FontWeight.SemiBold)
            // The error replaces the code only when no code has loaded. If a code is already
            // shown, a failure leaves it visible.
            if (code == null && err != null) {
                Text("读取组织码失败：$err", color = MaterialTheme.colorScheme.error)
                androidx.compose.material3.TextButton(onClick = { bump++ }) { Text("重试") }
            } else Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (code == null) "加载中…" else "${code!!.chunked(4).joinToString("·")}（审核据码入组）",
                    modifier = Modifier.weight(1f),
                )
                // 复制到剪贴板分享
                IconButton(onClick = {
                    clip.setText(androidx.compose.ui.text.AnnotatedString(code.orEmpty()))
                    Toast.makeText(ctx, "已复制", Toast.LENGTH_SHORT).show()
                }) {
                    Icon(Icons.Default.ContentCopy, contentDescription = "复制组织码")
                }
            }
            Text("换码=一键刷新：旧码立刻作废 + 全员重新答题。注册填此码 + 本周五 = 直入，仅管理员可刷新。",
                style = MaterialTheme.typography.bodySmall)
            androidx.compose.material3.Button(
                onClick = { confirm = true }, enabled = code != null && !busy,
                colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.secondary),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Icon(Icons.Default.Refresh, contentDescription = null,
                    modifier = Modifier.size(androidx.compose.material3.ButtonDefaults.IconSize))
                Spacer(Modifier.size(6.dp))
                Text(if (busy) "更换中…" else "更换组织码")
            }
        }
    }
    if (confirm) {
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { if (!busy) confirm = false },
            confirmButton = {
                androidx.compose.material3.TextButton(
                    enabled = !busy,
                    onClick = {
                        busy = true
                        scope.launch {
                            val result = try {
                                Result.success(OrgApi.link(orgId, true))
                            } catch (t: Throwable) {
                                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                                Result.failure(t)
                            }
                            result.onSuccess { code = it; err = null }
                                .onFailure { err = it.userText() }
                            // Both flags reset after the result is applied, so the dialog closes
                            // on success and on failure alike.
                            busy = false
                            confirm = false
                        }
                    },
                ) { Text(if (busy) "更换中…" else "确认更换") }
            },
            dismissButton = { if (!busy) androidx.compose.material3.TextButton(onClick = { confirm = false }) { Text("取消") } },
            title = { Text("更换组织码？") },
            text = { Text("旧码立刻作废（已发出的失效），全员重新答题一次。再填一遍同一码是正常的，不会重复加入。") },
        )
    }
}
