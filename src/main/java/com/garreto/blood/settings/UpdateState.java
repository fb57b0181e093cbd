/*
 * Keeps one process-wide dismissed flag in a static field, false until set, and read and written
 * through INSTANCE.
 */
package com.garreto.blood.settings;

final class UpdateState {

    public static final UpdateState INSTANCE = new UpdateState();
    private static boolean dismissed;

    private UpdateState() {
    }

    public final boolean getDismissed() {
        return dismissed;
    }

    public final void setDismissed(boolean dismissed) {
        UpdateState.dismissed = dismissed;
    }
}
