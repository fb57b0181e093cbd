/*
 * Passes every room event, with its room, to CallManager while collecting.
 */
package com.garreto.blood.calls

import io.livekit.android.events.collect
import io.livekit.android.room.Room

internal suspend fun observeRoom(room: Room) {
    room.events.collect { event -> CallManager.onRoomEvent(room, event) }
}
