package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.Drafts
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

suspend fun runRxWriteAgain(busy: MutableState<Boolean>, errorMsg: MutableState<String?>, rx: Rx, draftState: MutableState<RxAgainDraft?>, asking: MutableState<RxTarget?>, writing: MutableState<RxTarget?>, picking: MutableState<Boolean>) {
    // Clears any earlier error before the new attempt.
    busy.value = true; errorMsg.value = null
    // Cancellation propagates; a timeout is reported like any other failure
    runCatching { RxTplApi.draftFrom(rx.id) }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }.onSuccess { draft ->
        draftState.value = draft
        // When no target resolves, the patient picker opens instead; the draft stays in draftState
        // so the later pick can use it.
        RxAgainTarget.resolve(rx, draft)?.let { openTarget(asking, writing, it, draft) } ?: run { picking.value = true }
    }.onFailure { errorMsg.value = it.userText() }
    busy.value = false
}

/** Opens the editor for [target] with the earlier prescription [draft]; asks first when something is already written there. */
internal suspend fun openTarget(asking: MutableState<RxTarget?>, writing: MutableState<RxTarget?>, target: RxTarget, draft: RxAgainDraft) {
    if (Drafts.readOff("rx", RxDraft.ctx(target)) != null) asking.value = target else putTarget(writing, target, draft)
}

/** Saves [draft] as [target]'s prescription draft, then opens the editor on it. */
internal suspend fun putTarget(writing: MutableState<RxTarget?>, target: RxTarget, draft: RxAgainDraft) {
    val ctx = RxDraft.ctx(target)
    Drafts.saveOff("rx", ctx, RxDraft.again(Drafts.readOff("rx", ctx), draft))
    writing.value = target
}

/** The "replace" answer: what was written gives way to the earlier prescription. */
internal suspend fun rxWriteAgainReplaceJob(target: RxTarget, draft: RxAgainDraft, writing: MutableState<RxTarget?>) =
    putTarget(writing, target, draft)
