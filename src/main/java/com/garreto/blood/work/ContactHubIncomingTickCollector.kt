/*
 * Counts incoming chat messages in a Compose int state, so anything that reads tick recomposes
 * each time a new message arrives.
 */
package com.garreto.blood.work

import androidx.compose.runtime.MutableIntState
import com.garreto.blood.chat.ChatEvents
import kotlinx.coroutines.flow.FlowCollector

/**
 * 收到新一条消息就把计数 +1。
 */
internal class ContactHubIncomingTickCollector(
    private val tick: MutableIntState
) : FlowCollector<ChatEvents.Event> {
    /**
     * All events other than Incoming pass through and leave the count unchanged.
     */
    override suspend fun emit(value: ChatEvents.Event) {
        if (value is ChatEvents.Event.Incoming) {
            tick.intValue = tick.intValue + 1
        }
    }
}
