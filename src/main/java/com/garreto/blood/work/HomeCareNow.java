package com.garreto.blood.work;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;

import org.json.JSONObject;

public final class HomeCareNow {
    public static final int $stable = 8;
    public static final HomeCareNow INSTANCE = new HomeCareNow();
    private static final MutableState stats = AnchoredGroupPath.mutableStateOf(null, NeverEqualPolicy.INSTANCE$3);
    /**
     * Plain static field, not state: writing it notifies no reader.
     */
    private static JSONObject testStats;

    private HomeCareNow() { }

    public final MutableState getStats() {
        return stats;
    }

    public final JSONObject getTestStats() {
        return testStats;
    }

    /** True only when the stats are known and report "photo" as false. */
    public final boolean noPhoto() {
        // The cast throws if stats ever holds anything but a JSONObject or null.
        JSONObject j = (JSONObject) stats.getValue();
        // A missing key counts as a photo present, so an empty object gives false.
        return j != null && j.has("photo") && !j.optBoolean("photo", true);
    }

    public final void setTestStats(JSONObject j) {
        testStats = j;
    }
}
