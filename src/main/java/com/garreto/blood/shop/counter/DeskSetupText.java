package com.garreto.blood.shop.counter;

import com.garreto.blood.core.PrefsKt;

public final class DeskSetupText {
    public static final int $stable = 0;

    public static final DeskSetupText INSTANCE = new DeskSetupText();

    private DeskSetupText() {
    }

    public final String intro() {
        // Tells users their login leaves this phone, as sure() does. Keep the two messages
        // consistent.
        return PrefsKt.tr("Make this phone the shop's own device. Your login leaves this phone. Each staff member taps their name and types their own PIN; every sale carries their name, online and offline.", "এই ফোনটা দোকানের নিজের যন্ত্র করুন। এই ফোন থেকে আপনার লগইন উঠে যাবে। প্রতিজন কর্মী নিজের নাম ছুঁয়ে নিজের পিন দেবেন; অনলাইনে আর নেট ছাড়া প্রতিটি বিক্রিতে তাঁর নাম থাকবে।");
    }

    public final String defaultName() {
        // The Bangla text writes its digit directly rather than through PrefsKt.num.
        return PrefsKt.tr("Counter 1", "কাউন্টার ১");
    }

    public final String none() {
        return PrefsKt.tr("Needs an approved pharmacy or lab.", "অনুমোদিত ফার্মেসি বা ল্যাব লাগবে।");
    }

    public final String pick() {
        return PrefsKt.tr("Which shop?", "কোন দোকানের?");
    }

    public final String noSetup() {
        // Covers every user of a shop device, including the person who set it up.
        return PrefsKt.tr("Nobody gets setup, staff or payment numbers on a shop device, not even you.", "দোকানের যন্ত্রে কেউই সেটআপ, কর্মী বা পেমেন্ট নম্বর পান না, আপনিও না।");
    }

    public final String unsent(int count) {
        // Only Bangla adds the counter suffix after the number.
        return PrefsKt.tr(count + " offline entries of yours are not sent yet. Connect to the internet and send them first.", "আপনার " + PrefsKt.num(Integer.valueOf(count)) + "টা অফলাইন কাজ এখনো পাঠানো হয়নি। ইন্টারনেটে যুক্ত হয়ে আগে সেগুলো পাঠান।");
    }

    public final String sure() {
        return PrefsKt.tr("Your login leaves this phone. Continue?", "এই ফোন থেকে আপনার লগইন উঠে যাবে। করবেন?");
    }

    public final String go() {
        return PrefsKt.tr("Make it a shop device", "দোকানের যন্ত্র করুন");
    }

    public final String name() {
        return PrefsKt.tr("Device name", "যন্ত্রের নাম");
    }
}
