/*
 * Singleton holding three string keys and a comingSoon helper that forwards to the Features
 * singleton's soonText, adding no logic of its own.
 */
package com.garreto.blood.calls;

import com.garreto.blood.core.Features;

public final class CallFeatures {
    public static final int $stable = 0;
    public static final String APPT = "appt_video";
    public static final String AUDIO = "calls_audio";
    public static final CallFeatures INSTANCE = new CallFeatures();
    public static final String VIDEO = "calls_video";

    private CallFeatures() {
    }

    public final String comingSoon() {
        return Features.INSTANCE.soonText();
    }
}
