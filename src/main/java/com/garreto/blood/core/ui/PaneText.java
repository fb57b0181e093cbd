package com.garreto.blood.core.ui;

import com.garreto.blood.core.PrefsKt;

public final class PaneText {
    public static final int $stable = 0;
    public final static PaneText INSTANCE = new PaneText();

    private PaneText() {
    }

    /**
     * Placeholder for the detail pane until an item in the list is chosen.
     */
    public final String pick() {
        return PrefsKt.tr(
                "Pick one from the list to see it here",
                "বাঁ দিকের তালিকা থেকে একটা বেছে নিন — এখানে দেখাবে"
        );
    }

    /**
     * Placeholder for the chat pane until a conversation is chosen.
     */
    public final String pickChat() {
        return PrefsKt.tr(
                "Pick a conversation",
                "একটা কথোপকথন বেছে নিন"
        );
    }
}
