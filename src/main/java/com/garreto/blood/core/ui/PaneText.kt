package com.garreto.blood.core.ui

import com.garreto.blood.core.tr

object PaneText {
    /**
     * Placeholder for the detail pane until an item in the list is chosen.
     */
    fun pick(): String = tr(
        "Pick one from the list to see it here",
        "বাঁ দিকের তালিকা থেকে একটা বেছে নিন — এখানে দেখাবে"
    )

    /**
     * Placeholder for the chat pane until a conversation is chosen.
     */
    fun pickChat(): String = tr(
        "Pick a conversation",
        "একটা কথোপকথন বেছে নিন"
    )
}
