package com.garreto.blood.work

/** One presented page. unread is the header count; threads/calls say which box has anything at
 *  all; next is the cursor for the following page, if any. */
data class HubPage(
    val items: List<HubItem>,
    val next: Long?,
    val unread: Int,
    val threads: Boolean,
    val calls: Boolean,
)
