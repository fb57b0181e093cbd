package com.garreto.blood.chat

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object ChatEvents {
    sealed interface Event {
        data class Incoming(val threadId: String) : Event
        data class Sent(val threadId: String, val message: ChatMessage) : Event
        data class Failed(val threadId: String, val clientId: String, val failure: ChatFailure, val text: String) : Event
        data class Delayed(val threadId: String, val text: String) : Event
        /** [upTo] = read watermark timestamp for the thread. */
        data class Read(val threadId: String, val upTo: Long) : Event
    }

    /**
     * With no replay, events are dropped when nobody collects; past 64 pending for a slow
     * collector, tryEmit fails.
     */
    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 64)
    val events: SharedFlow<Event> = _events.asSharedFlow()

    /** The thread the user is currently viewing. Null when not in a thread. */
    @Volatile var activeThread: String? = null

    /**
     * Never suspends; a dropped event is ignored here.
     */
    fun emit(e: Event) {
        _events.tryEmit(e)
    }
}
