/*
 * Builds the two lists of duties the doctor sees for a chamber assistant, plus a heading for each:
 * can pairs with canTitle, and cannot pairs with cannotTitle. Every entry is an English string and
 * a second, escaped string passed to PrefsKt.tr. Each list is rebuilt on every call rather than
 * kept. Only can depends on input: its labConnected flag adds or drops one entry, while cannot
 * always returns the same four items.
 */
package com.garreto.blood.rx;

import com.garreto.blood.core.PrefsKt;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * What a chamber assistant can and can't do, as listed to the doctor.
 */
public final class AssistRights {
    public static final int $stable = 0;
    public static final AssistRights INSTANCE = new AssistRights();

    /**
     * Private constructor, so the object is reached only through INSTANCE.
     */
    private AssistRights() {}

    /**
     * Collects eight candidate entries in a fixed order, with the fifth set to null when
     * labConnected is false. The result has eight entries when the flag is true and seven when it
     * is false, and the rest keep their order. For example, with labConnected false the receipts
     * line moves up from sixth place to fifth.
     */
    public final List<String> can(boolean labConnected) {
        // filterNotNull drops the null fifth entry and returns a new list on every call, so a
        // caller may keep or change its copy without affecting what a later call returns.
        return ArraysKt.filterNotNull(new String[]{PrefsKt.tr("Enter patients and add walk-ins to the queue",
                "\u09b0\u09cb\u0997\u09c0 \u098f\u09a8\u09cd\u099f\u09cd\u09b0\u09bf \u0986\u09b0 \u09b8\u09b0\u09be\u09b8\u09b0\u09bf \u0986\u09b8\u09be \u09b0\u09cb\u0997\u09c0 \u09b8\u09be\u09b0\u09bf\u09a4\u09c7 \u09af\u09cb\u0997"),
                PrefsKt.tr("See bookings (name, serial, phone), confirm, decline or cancel them",
                "\u09ac\u09c1\u0995\u09bf\u0982 \u09a6\u09c7\u0996\u09be (\u09a8\u09be\u09ae, \u09b8\u09bf\u09b0\u09bf\u09af\u09bc\u09be\u09b2, \u09ab\u09cb\u09a8), \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u0995\u09b0\u09be, \u09a8\u09be \u0995\u09b0\u09be \u09ac\u09be \u09ac\u09be\u09a4\u09bf\u09b2"),
                PrefsKt.tr("Run the serial, mark who came and who didn't",
                "\u09b8\u09bf\u09b0\u09bf\u09af\u09bc\u09be\u09b2 \u099a\u09be\u09b2\u09be\u09a8\u09cb, \u0995\u09c7 \u098f\u09b8\u09c7\u099b\u09c7\u09a8 \u0986\u09b0 \u0995\u09c7 \u0986\u09b8\u09c7\u09a8\u09a8\u09bf \u09b2\u09c7\u0996\u09be"),
                PrefsKt.tr("Set today's chamber open, on a break or closed",
                "\u0986\u099c\u0995\u09c7\u09b0 \u099a\u09c7\u09ae\u09cd\u09ac\u09be\u09b0 \u0996\u09cb\u09b2\u09be, \u09ac\u09bf\u09b0\u09a4\u09bf \u09ac\u09be \u09ac\u09a8\u09cd\u09a7 \u09b0\u09be\u0996\u09be"),
                labConnected
                ? PrefsKt.tr("Tell patients the doctor is late or not sitting today",
                "\u09b0\u09cb\u0997\u09c0\u09a6\u09c7\u09b0 \u09a6\u09c7\u09b0\u09bf\u09b0 \u0996\u09ac\u09b0 \u09ac\u09be \u0986\u099c \u09a8\u09be \u09ac\u09b8\u09be\u09b0 \u0996\u09ac\u09b0 \u09a6\u09c7\u0993\u09af\u09bc\u09be")
                : null,
                PrefsKt.tr("Take fees and give receipts; void their own receipt within 2 hours",
                "\u09ab\u09bf \u09a8\u09c7\u0993\u09af\u09bc\u09be \u0993 \u09b0\u09b8\u09bf\u09a6 \u09a6\u09c7\u0993\u09af\u09bc\u09be; \u09a8\u09bf\u099c\u09c7\u09b0 \u09b0\u09b8\u09bf\u09a6 \u09e8 \u0998\u09a3\u09cd\u099f\u09be\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7 \u09ac\u09be\u09a4\u09bf\u09b2"),
                PrefsKt.tr("Match online fees and report-review payments",
                "\u0985\u09a8\u09b2\u09be\u0987\u09a8 \u09ab\u09bf \u0986\u09b0 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a6\u09c7\u0996\u09be\u09b0 \u099f\u09be\u0995\u09be \u09ae\u09c7\u09b2\u09be\u09a8\u09cb"),
                PrefsKt.tr("Call or message the patient of a confirmed booking to arrange the time",
                "\u09ac\u09c1\u0995\u09bf\u0982 \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u09b9\u09b2\u09c7 \u09b8\u09ae\u09af\u09bc \u09a0\u09bf\u0995 \u0995\u09b0\u09a4\u09c7 \u09b0\u09cb\u0997\u09c0\u0995\u09c7 \u09ab\u09cb\u09a8 \u09ac\u09be \u09ae\u09c7\u09b8\u09c7\u099c")});
    }

    /**
     * Heading for the list from can. It takes no flag, so it reads the same whether labConnected
     * is true or false.
     */
    public final String canTitle() {
        return PrefsKt.tr("An assistant can",
                "\u09b8\u09b9\u0995\u09be\u09b0\u09c0 \u09af\u09be \u09aa\u09be\u09b0\u09c7\u09a8");
    }

    /**
     * Always yields exactly four entries in a fixed order, with no flag to filter them. Unlike
     * can, none of its entries can be null, so it is built with listOf rather than filterNotNull.
     */
    public final List<String> cannot() {
        return CollectionsKt.listOf(new String[]{PrefsKt.tr("Write or read prescriptions, or see the follow-up list",
                "\u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u09b2\u09c7\u0996\u09be \u09ac\u09be \u09aa\u09a1\u09bc\u09be, \u09ab\u09b2\u09cb-\u0986\u09aa\u09c7\u09b0 \u09a4\u09be\u09b2\u09bf\u0995\u09be \u09a6\u09c7\u0996\u09be"),
                PrefsKt.tr("See what the patient wrote about the problem, the doctor's notes or report comments",
                "\u09b0\u09cb\u0997\u09c0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09a8\u09bf\u09af\u09bc\u09c7 \u09af\u09be \u09b2\u09bf\u0996\u09c7\u099b\u09c7\u09a8, \u09a1\u09be\u0995\u09cd\u09a4\u09be\u09b0\u09c7\u09b0 \u09a8\u09cb\u099f \u09ac\u09be \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f\u09c7\u09b0 \u09ae\u09a8\u09cd\u09a4\u09ac\u09cd\u09af \u09a6\u09c7\u0996\u09be"),
                PrefsKt.tr("See the doctor's income totals, accounts or receipts of earlier days",
                "\u09a1\u09be\u0995\u09cd\u09a4\u09be\u09b0\u09c7\u09b0 \u0986\u09af\u09bc\u09c7\u09b0 \u09af\u09cb\u0997\u09ab\u09b2, \u09b9\u09bf\u09b8\u09be\u09ac \u09ac\u09be \u0986\u0997\u09c7\u09b0 \u09a6\u09bf\u09a8\u09c7\u09b0 \u09b0\u09b8\u09bf\u09a6 \u09a6\u09c7\u0996\u09be"),
                PrefsKt.tr("Join the online chamber's video call (only the doctor joins)",
                "\u0985\u09a8\u09b2\u09be\u0987\u09a8 \u099a\u09c7\u09ae\u09cd\u09ac\u09be\u09b0\u09c7\u09b0 \u09ad\u09bf\u09a1\u09bf\u0993 \u0995\u09b2\u09c7 \u09af\u09c1\u0995\u09cd\u09a4 \u09b9\u0993\u09af\u09bc\u09be (\u09b8\u09c7\u0996\u09be\u09a8\u09c7 \u09b6\u09c1\u09a7\u09c1 \u09a1\u09be\u0995\u09cd\u09a4\u09be\u09b0)")});
    }

    /**
     * Heading paired with cannot, built the same way as canTitle.
     */
    public final String cannotTitle() {
        return PrefsKt.tr("An assistant can't",
                "\u09b8\u09b9\u0995\u09be\u09b0\u09c0 \u09af\u09be \u09aa\u09be\u09b0\u09c7\u09a8 \u09a8\u09be");
    }
}
