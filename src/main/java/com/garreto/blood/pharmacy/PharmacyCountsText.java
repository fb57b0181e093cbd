/*
 * Supplies every label the pharmacy counts screen shows. Each label is a pair: an English string
 * and a second, escaped string, both handed to PrefsKt.tr, whose return value is what the caller
 * displays. The class holds no state beyond its single INSTANCE, so the methods can be called in
 * any order, and each call builds its text again rather than caching it. Only minutes takes an
 * argument; every other method returns fixed copy.
 */
package com.garreto.blood.pharmacy;

import com.garreto.blood.core.PrefsKt;

/** Pharmacy counts copy, one place. */
public final class PharmacyCountsText {
    public static final int $stable = 0;
    /**
     * Single shared instance; the private constructor below stops callers from making another, so
     * all of them reach the copy through INSTANCE.
     */
    public static final PharmacyCountsText INSTANCE = new PharmacyCountsText();

    private PharmacyCountsText() {}

    public final String open() {
        return PrefsKt.tr("Still running", "\u098f\u0996\u09a8\u09cb \u099a\u09b2\u099b\u09c7");
    }

    public final String delivered() {
        return PrefsKt.tr("Delivered", "\u09aa\u09cc\u0981\u099b\u09c7 \u09a6\u09c7\u0993\u09af\u09bc\u09be");
    }

    public final String cancelled() {
        return PrefsKt.tr("Cancelled by the shop",
                "\u09a6\u09cb\u0995\u09be\u09a8 \u09ac\u09be\u09a4\u09bf\u09b2 \u0995\u09b0\u09c7\u099b\u09c7");
    }

    public final String withdrawn() {
        return PrefsKt.tr("Taken back by the patient",
                "\u09b0\u09cb\u0997\u09c0 \u09ab\u09bf\u09b0\u09bf\u09af\u09bc\u09c7 \u09a8\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8");
    }

    public final String expired() {
        // The 24-hour window is written into both strings as literal text and is not read from any
        // value. If that window changes, both strings must be edited together.
        return PrefsKt.tr("No answer in 24 hours",
                "\u09e8\u09ea \u0998\u09a3\u09cd\u099f\u09be\u09af\u09bc \u0989\u09a4\u09cd\u09a4\u09b0 \u09b9\u09af\u09bc\u09a8\u09bf");
    }

    public final String photo() {
        return PrefsKt.tr("Sent as a photo", "\u099b\u09ac\u09bf \u09aa\u09be\u09a0\u09bf\u09af\u09bc\u09c7");
    }

    public final String shop() {
        return PrefsKt.tr("Pick up at the shop", "\u09a6\u09cb\u0995\u09be\u09a8\u09c7 \u09a8\u09c7\u09ac\u09c7\u09a8");
    }

    public final String given() {
        return PrefsKt.tr("Given at the shop",
                "\u09a6\u09cb\u0995\u09be\u09a8\u09c7 \u09a6\u09c7\u0993\u09af\u09bc\u09be");
    }

    public final String online() {
        return PrefsKt.tr("Online orders", "\u0985\u09a8\u09b2\u09be\u0987\u09a8 \u0985\u09b0\u09cd\u09a1\u09be\u09b0");
    }

    public final String onlineIn() {
        return PrefsKt.tr("Online orders came",
                "\u0985\u09a8\u09b2\u09be\u0987\u09a8 \u0985\u09b0\u09cd\u09a1\u09be\u09b0 \u098f\u09b8\u09c7\u099b\u09c7");
    }

    public final String shopIn() {
        return PrefsKt.tr("Pick-up orders came",
                "\u09a6\u09cb\u0995\u09be\u09a8\u09c7 \u09a8\u09c7\u0993\u09af\u09bc\u09be\u09b0 \u0985\u09b0\u09cd\u09a1\u09be\u09b0 \u098f\u09b8\u09c7\u099b\u09c7");
    }

    /**
     * Formats a count of minutes with no range check: for n = 7 the English form is "7 min", and
     * for n = -3 it is "-3 min". The second form first passes String.valueOf(n) through
     * PrefsKt.num and then adds its escaped suffix. Both forms are built on every call, even
     * though PrefsKt.tr returns only one of them.
     */
    public final String minutes(long n) {
        String english = n + " min";
        return PrefsKt.tr(english, PrefsKt.num(String.valueOf(n)) + " \u09ae\u09bf\u09a8\u09bf\u099f");
    }

    public final String soon() {
        // The 15-minute figure is part of the literal text in both strings, so it does not follow
        // any computed threshold.
        return PrefsKt.tr("Taken within 15 minutes",
                "\u09e7\u09eb \u09ae\u09bf\u09a8\u09bf\u099f\u09c7\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7 \u09a8\u09c7\u0993\u09af\u09bc\u09be");
    }

    public final String avgTake() {
        return PrefsKt.tr("Average time to take an order",
                "\u0985\u09b0\u09cd\u09a1\u09be\u09b0 \u09a8\u09bf\u09a4\u09c7 \u0997\u09a1\u09bc \u09b8\u09ae\u09af\u09bc");
    }

    public final String findsIn() {
        return PrefsKt.tr("Finder requests came",
                "\u09ab\u09be\u0987\u09a8\u09cd\u09a1\u09be\u09b0 \u09b0\u09bf\u0995\u09cb\u09af\u09bc\u09c7\u09b8\u09cd\u099f \u098f\u09b8\u09c7\u099b\u09c7");
    }

    public final String findsAnswered() {
        return PrefsKt.tr("Answered", "\u0989\u09a4\u09cd\u09a4\u09b0 \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8");
    }

    public final String perDayOrders() {
        return PrefsKt.tr("Orders, day by day",
                "\u09a6\u09bf\u09a8\u09c7 \u09a6\u09bf\u09a8\u09c7 \u0985\u09b0\u09cd\u09a1\u09be\u09b0");
    }

    public final String perDayFinds() {
        return PrefsKt.tr("Finder requests, day by day",
                "\u09a6\u09bf\u09a8\u09c7 \u09a6\u09bf\u09a8\u09c7 \u09ab\u09be\u0987\u09a8\u09cd\u09a1\u09be\u09b0 \u09b0\u09bf\u0995\u09cb\u09af\u09bc\u09c7\u09b8\u09cd\u099f");
    }

    public final String scans() {
        return PrefsKt.tr("Shop poster scanned",
                "\u09a6\u09cb\u0995\u09be\u09a8\u09c7\u09b0 \u09aa\u09cb\u09b8\u09cd\u099f\u09be\u09b0 \u09b8\u09cd\u0995\u09cd\u09af\u09be\u09a8");
    }

    public final String note() {
        // The English wording states that only numbers appear, never who ordered or asked. Any
        // figure added to this screen that identifies a person would contradict this line.
        return PrefsKt.tr("Only numbers: never who ordered or asked.",
                "\u09b6\u09c1\u09a7\u09c1 \u09b8\u0982\u0996\u09cd\u09af\u09be: \u0995\u09c7 \u0985\u09b0\u09cd\u09a1\u09be\u09b0 \u0995\u09b0\u09c7\u099b\u09c7\u09a8 \u09ac\u09be \u0996\u09c1\u0981\u099c\u09c7\u099b\u09c7\u09a8, \u09a4\u09be \u0995\u0996\u09a8\u09cb \u09a8\u09af\u09bc\u0964");
    }
}
