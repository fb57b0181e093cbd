package com.garreto.blood.rx

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Returns a LazyListScope block instead of emitting UI itself. Every argument is forwarded
 * unchanged to rxPickItems, with the Boolean currentUserId passed as its userId.
 */
@Composable
fun RxPickDialogListContent(
    currentUserId: Boolean, loaded: Boolean, items: MutableState<List<Rx>?>,
    query: MutableState<String>, loadFailed: MutableState<Boolean>,
    loadTick: MutableIntState, onDismiss: () -> kotlin.Unit, sent: Boolean?,
    cs: ColorScheme, busy: MutableState<Boolean>, manual: Boolean,
    onPick: (String) -> kotlin.Unit): LazyListScope.() -> kotlin.Unit = {
    rxPickItems(
        userId = currentUserId,
        loaded = loaded,
        items = items,
        query = query,
        loadFailed = loadFailed,
        loadTick = loadTick,
        onDismiss = onDismiss,
        sent = sent,
        cs = cs,
        busy = busy,
        manual = manual,
        onPick = onPick,
    )
}
