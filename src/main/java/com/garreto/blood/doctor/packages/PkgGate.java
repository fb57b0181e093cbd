package com.garreto.blood.doctor.packages;

import com.garreto.blood.core.Features;

import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

/** Provider types (trainer|physio|psychologist|nutritionist) that get packages, behind the "pro_packages" feature. */
public final class PkgGate {

    public static final PkgGate INSTANCE = new PkgGate();
    private static final Set<String> TYPES = SetsKt.setOf(new String[] { "trainer", "physio", "psychologist", "nutritionist" });
    public static final int $stable;

    static {
        $stable = 8;
    }

    private PkgGate() {}

    public final Set<String> getTYPES() {
        return TYPES;
    }

    public final boolean has(String type) {
        // The type must match one of the four strings exactly, including case, so a null type
        // gives false. The feature flag must also be on.
        return CollectionsKt.contains((Iterable) TYPES, type) && Features.INSTANCE.on("pro_packages");
    }

}
