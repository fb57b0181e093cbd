package com.garreto.blood.ambulance;

/**
 * IN_APP_MAP is a constant inlined into callers, so recompile them after changing it.
 */
public final class AmbLocationConfig {
    public static final int $stable = 0;

    /** Whether the map is shown inside the app. */
    public static final boolean IN_APP_MAP = false;
    public static final AmbLocationConfig INSTANCE = new AmbLocationConfig();

    private AmbLocationConfig() {
    }
}
