package com.garreto.blood.work

/** Header summary: total unread, and whether the thread box and the call box hold anything. */
data class HubHead(val unread: Int, val threads: Boolean, val calls: Boolean)
