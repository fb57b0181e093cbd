package com.garreto.blood.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Top bar for the open chat, wired to the header menu and block dialog state. */
private class ChatScreenTopBar(
    private val info: ChatInfo,
    private val target: ChatNav.Target,
    private val onBack: () -> Unit,
    private val headExtra: @Composable () -> Unit,
    private val headerMenu: MutableState<Boolean>,
    private val blocking: MutableState<Boolean>,
) {
    /**
     * blocking is only ever set to true here; clearing it is left to whoever owns the block
     * dialog.
     */
    @Composable operator fun invoke() {
        ChatTopBar(
            info, target.peerName, onBack,
            topMenuOpen = headerMenu.value, setTopMenuOpen = { headerMenu.value = it },
            onBlock = { blocking.value = true }, headExtra = headExtra,
        )
    }
}
