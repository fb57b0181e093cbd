package com.garreto.blood.chat

import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.tr

/**
 * Open a conversation tied to [ctx]:[refId], optionally with [otherId].
 * Goes through the login gate; the chat target is set once the user is in.
 */
fun openChat(ctx: String, refId: String, otherId: String? = null) {
    // A blank refId returns before the login prompt, so nothing opens and no prompt is shown.
    if (refId.isBlank()) return
    LoginGate.require(tr("Log in to send messages", "মেসেজ পাঠাতে লগইন করুন")) {
        // A blank otherId becomes null, so the target carries no peer.
        ChatNav.open.value = ChatNav.Target(ctx, refId, otherId?.ifBlank { null })
    }
}

/** Re-open an existing thread by id (inbox rows). */
fun openChatThread(threadId: String) {
    if (threadId.isBlank()) return
    ChatNav.open.value = ChatNav.Target(threadId = threadId)
}
