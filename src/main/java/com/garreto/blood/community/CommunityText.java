/*
 * Singleton whose static methods each return one fixed message for community questions, passing an
 * English text and a Bengali text to PrefsKt.tr and returning whatever it gives back.
 */
package com.garreto.blood.community;

import com.garreto.blood.core.PrefsKt;

public final class CommunityText {
    public static final int $stable = 0;
    public static final CommunityText INSTANCE = new CommunityText();

    private CommunityText() {
    }

    /**
     * The two arguments must stay the same message in both languages, so editing one text needs
     * the matching edit to the other.
     */
    public static String notice() {
        return PrefsKt.tr("This is general information, not a doctor's advice. See a doctor before taking any medicine.", "এটা সাধারণ তথ্য, ডাক্তারের পরামর্শ নয়। কোনো ওষুধ খাওয়ার আগে ডাক্তার দেখান।");
    }

    public static String checkingLine() {
        return PrefsKt.tr("Several people reported this. Lifolo is checking it.", "কয়েকজন এটা নিয়ে রিপোর্ট করেছেন। Lifolo যাচাই করছে।");
    }

    /**
     * This label's promise that only doctors answer matches the rule worded in doctorOnly, so
     * change the two texts together.
     */
    public static String medicineBox() {
        return PrefsKt.tr("About a medicine or its dose (only doctors answer)", "ওষুধ বা তার মাত্রা নিয়ে প্রশ্ন (শুধু ডাক্তার উত্তর দেবেন)");
    }

    public static String medicineTag() {
        return PrefsKt.tr("About medicine", "ওষুধ সম্পর্কে");
    }

    public static String answeredNoEdit() {
        return PrefsKt.tr("The question can't be changed after it has answers.", "উত্তর আসার পরে প্রশ্ন বদলানো যায় না।");
    }

    public static String doctorOnly() {
        return PrefsKt.tr("Only doctors can answer a question about medicine.", "ওষুধের প্রশ্নে শুধু ডাক্তার উত্তর দিতে পারেন।");
    }

    public static String underReview() {
        return PrefsKt.tr("Under review", "যাচাই চলছে");
    }

    public static String unverifiedTag() {
        return PrefsKt.tr("Unverified", "যাচাই হয়নি");
    }

    public static String yourQuestion() {
        return PrefsKt.tr("Your question", "আপনার প্রশ্ন");
    }
}
