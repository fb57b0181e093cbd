/*
 * Cleanup returned from a Compose disposable effect. It detaches the lifecycle observer and clears
 * the shared active-thread marker.
 */
package com.garreto.blood.chat

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ChatScreenDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val threadId: String?,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
        // This clears the marker only when it still names this screen's thread.
        if (com.garreto.blood.chat.ChatEvents.activeThread == threadId) {
            com.garreto.blood.chat.ChatEvents.activeThread = null
        }
    }
}
