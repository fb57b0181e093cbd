/*
 * Hands the earlier prescription to putTarget, which saves it and opens the editor.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

internal suspend fun putRxAgainTarget(writing: MutableState<RxTarget?>, target: RxTarget, draft: RxAgainDraft) { putTarget(writing, target, draft) }
