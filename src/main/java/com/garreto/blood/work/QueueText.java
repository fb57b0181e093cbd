package com.garreto.blood.work;

import com.garreto.blood.core.PrefsKt;

/** The queue's line-toggle labels. */
public final class QueueText {
    public static final int $stable = 0;
    public static final QueueText INSTANCE = new QueueText();
    private QueueText() { }

    public final String less() {
        // less and more are the two labels of one toggle; change them as a pair.
        return PrefsKt.tr("Less", "কম");
    }

    public final String more() {
        return PrefsKt.tr("More", "আরও");
    }
}
