package com.garreto.blood.ambulance;

import com.garreto.blood.core.PrefsKt;

import java.util.List;

import kotlin.collections.CollectionsKt__CollectionsKt;

public final class AmbReqTypes {
    public static final int $stable = 8;
    public static final String ANY = "any";
    public static final AmbReqTypes INSTANCE = new AmbReqTypes();
    /**
     * Fixed list of known type keys, starting with ANY.
     */
    private static final List<String> ALL = CollectionsKt__CollectionsKt.listOf(new String[]{"any", "ac", "general",
            "icu", "freezer"});

    private AmbReqTypes() {
    }

    public final List<String> getALL() {
        return ALL;
    }

    /**
     * Null and "any" are different inputs. Null gets its own "Any (not freezer)" label, while
     * "any" gets the plain "Any" label.
     */
    public final String label(String t) {
        if (t == null) {
            return PrefsKt.tr("Any (not freezer)",
                    "\u09af\u09c7\u0995\u09cb\u09a8\u09cb (\u09ab\u09cd\u09b0\u09bf\u099c\u09be\u09b0 \u099b\u09be\u09a1\u09bc\u09be)");
        }
        switch (t) {
            case "ac":
                return PrefsKt.tr("AC", "\u098f\u09b8\u09bf");
            case "general":
                return PrefsKt.tr("Non-AC", "\u09a8\u09a8-\u098f\u09b8\u09bf");
            case "any":
                return PrefsKt.tr("Any", "\u09af\u09c7\u0995\u09cb\u09a8\u09cb");
            case "freezer":
                return PrefsKt.tr("Freezer (deceased)",
                        "\u09ab\u09cd\u09b0\u09bf\u099c\u09be\u09b0 (\u09ae\u09b0\u09a6\u09c7\u09b9)");
            case "icu":
                return PrefsKt.tr("ICU", "\u0986\u0987\u09b8\u09bf\u0987\u0989");
            // Any key not handled above, including keys outside ALL, falls back to AmbulanceTypes
            // for its label.
            default:
                return AmbulanceTypes.INSTANCE.label(t);
        }
    }
}
