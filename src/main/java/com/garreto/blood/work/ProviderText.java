package com.garreto.blood.work;

import com.garreto.blood.core.PrefsKt;

/** The hub's own labels and switch titles. */
public final class ProviderText {
    public static final int $stable = 0;
    public static final ProviderText INSTANCE = new ProviderText();
    private ProviderText() { }

    public final String available() {
        return PrefsKt.tr("I am free", "খালি আছি");
    }

    public final String delivery() {
        return PrefsKt.tr("Delivery", "ডেলিভারি");
    }

    public final String deliveryOff() {
        // deliveryOff and deliveryOn are the two state lines under the delivery() title.
        return PrefsKt.tr("Off — patients pick up at the shop", "বন্ধ — রোগীরা দোকান থেকে নেবেন");
    }

    public final String deliveryOn() {
        // Bengali here is written as Unicode escapes, which yield the same characters as literals.
        return PrefsKt.tr("On — patients can ask for home delivery", "\u099a\u09be\u09b2\u09c1 \u2014 \u09b0\u09cb\u0997\u09c0\u09b0\u09be \u09ac\u09be\u09b8\u09be\u09af\u09bc \u0993\u09b7\u09c1\u09a7 \u099a\u09be\u0987\u09a4\u09c7 \u09aa\u09be\u09b0\u09c7\u09a8");
    }

    public final String homeFeeNote() {
        // Quotes another label's wording by hand; keep it matching if that label changes.
        return PrefsKt.tr("Set the home-sample charge under “Tests & prices”.", "বাসা থেকে নমুনার চার্জ “পরীক্ষা ও দাম”-এ দিন।");
    }

    public final String homeOff() {
        // homeOff and homeOn are the two state lines under the homeSample() title.
        return PrefsKt.tr("Off — patients come to the lab", "বন্ধ — রোগীরা ল্যাবে এসে নমুনা দেবেন");
    }

    public final String homeOn() {
        return PrefsKt.tr("On — patients can ask for a home sample", "চালু — রোগীরা বাসা থেকে নমুনা দিতে চাইতে পারেন");
    }

    public final String homeSample() {
        return PrefsKt.tr("Sample from home", "বাসা থেকে নমুনা");
    }

    public final String notYet() {
        return PrefsKt.tr("This switch isn't available on the server yet", "\u098f\u0987 \u09b8\u09c1\u0987\u099a \u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0\u09c7 \u098f\u0996\u09a8\u09cb \u099a\u09be\u09b2\u09c1 \u09b9\u09af\u09bc\u09a8\u09bf");
    }

    public final String onTrip() {
        return PrefsKt.tr("On a trip", "ট্রিপে আছি");
    }

    public final String preview() {
        return PrefsKt.tr("How patients see you", "রোগীরা আপনাকে যেভাবে দেখেন");
    }

    public final String saveStock() {
        return PrefsKt.tr("Save stock", "স্টক সেভ করুন");
    }

    public final String see() {
        return PrefsKt.tr("See", "দেখুন");
    }

    /**
     * segNew, segActive, segDone and segFinds label the segments; each is rebuilt on every call.
     */
    public final String segActive() {
        return PrefsKt.tr("In progress", "চলছে");
    }

    public final String segDone() {
        return PrefsKt.tr("Done", "শেষ");
    }

    public final String segFinds() {
        return PrefsKt.tr("Medicine search", "\u0993\u09b7\u09c1\u09a7 \u0996\u09cb\u0981\u099c\u09be");
    }

    public final String segNew() {
        return PrefsKt.tr("New", "নতুন");
    }

    public final String stockAllGood() {
        return PrefsKt.tr("All correct — update now", "সব ঠিক আছে — এখন হালনাগাদ");
    }

    public final String switches() {
        return PrefsKt.tr("Quick switches", "এক চাপে বদলান");
    }
}
