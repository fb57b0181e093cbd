/*
 * Counts incoming chat events in a Compose int state and ignores every other event kind.
 */
package com.garreto.blood.work

import androidx.compose.runtime.MutableIntState
import com.garreto.blood.chat.ChatEvents
import kotlinx.coroutines.flow.FlowCollector

private class HeadLoaderTickCollector(private val tick: MutableIntState) : FlowCollector<ChatEvents.Event> {
    override suspend fun emit(value: ChatEvents.Event) {
        // Readers of the state see each increment and recompose.
        if (value is ChatEvents.Event.Incoming) tick.intValue++
    }
}
