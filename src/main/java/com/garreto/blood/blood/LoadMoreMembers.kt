/*
 * Fetches the next member page using the filters held in state at call time, appends it to the
 * given page, shows failures as text and then clears the loading flag.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

// carrega a próxima página com os filtros atuais
internal suspend fun loadMoreMembers(
    orgId: String,
    asks: Boolean,
    p: MemberPage,
    groupDelegate: MutableState<String?>,
    canOnlyDelegate: MutableState<Boolean>,
    pageDelegate: MutableState<MemberPage>,
    errDelegate: MutableState<String?>,
    moreBusyDelegate: MutableState<Boolean>
) {
    runCatching {
        val scope = if (asks) "requested" else "active"
        val g = groupDelegate.value
        val auth = canOnlyDelegate.value
        // A page whose next is null requests from 0. For example, 20 items with next 20 plus a
        // reply of 20 items with next 40 give 40 items and next 40.
        OrgApi.members(orgId, scope, g, auth, p.next ?: 0)
    }.onSuccess { r ->
        pageDelegate.value = p.copy(items = p.items + r.items, next = r.next)
    }.onFailure { e ->
        // cancelamento real propaga; só o timeout vira mensagem de erro
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        errDelegate.value = e.userText()
    }
    // This runs after a success or a reported error; a rethrown cancellation leaves the flag set.
    moreBusyDelegate.value = false
}
