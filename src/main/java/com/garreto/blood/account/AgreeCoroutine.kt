/*
 * Runs the consent submission as a suspend call and writes its outcome into Compose state holders
 * that the caller owns.
 */
package com.garreto.blood.account

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.userText

// 提交同意；同意书已更新时标记 changed，其余失败显示错误，结束时总是解除 busy
internal suspend fun grantConsent(onAgree: () -> Unit, changed: MutableState<Boolean>, error: MutableState<String?>, busy: MutableState<Boolean>) {
    // onAgree runs only after grant returns without throwing, so a failed grant never advances the
    // caller.
    try { HealthConsent.grant(); onAgree() }
    catch (e: ServerError) { if (e.code == "consent_outdated") changed.value = true else error.value = userText(e) }
    catch (e: Exception) { error.value = userText(e) }
    finally { busy.value = false }
}
