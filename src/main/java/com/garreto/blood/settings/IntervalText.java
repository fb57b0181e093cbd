/*
 * Supplies the labels and messages for the donation interval setting, each as an English and
 * Bangla pair for PrefsKt.tr. male and female reuse the Gender texts instead of pairs of their
 * own.
 */
package com.garreto.blood.settings;

import com.garreto.blood.core.Gender;
import com.garreto.blood.core.PrefsKt;

public final class IntervalText {
    public static final int $stable = 0;

    public static final IntervalText INSTANCE = new IntervalText();

    private IntervalText() {
    }

    public static String title() {
        return PrefsKt.tr("How often will you donate?", "কত মাস পর পর রক্ত দেবেন?");
    }

    public static String resting() {
        return PrefsKt.tr("Taking a break", "বিরতি চলছে");
    }

    public static String note() {
        return PrefsKt.tr("You won't get request notifications before this break ends.", "এই বিরতি শেষ না হলে রিকোয়েস্টের নোটিফিকেশন পাবেন না।");
    }

    public static String male() {
        return Gender.INSTANCE.male();
    }

    public static String female() {
        return Gender.INSTANCE.female();
    }

    public static String other() {
        return PrefsKt.tr("Type months", "নিজে লিখুন");
    }

    public static String typeLabel() {
        // The upper bound 24 is written into both texts, and the Bangla one formats it through
        // PrefsKt.num; bad repeats the same bound.
        return PrefsKt.tr("Months (up to 24)", "কত মাস (" + PrefsKt.num(24) + " পর্যন্ত)");
    }

    public static String save() {
        return PrefsKt.tr("Save", "সেভ করুন");
    }

    public static String months(int m) {
        return PrefsKt.tr(m + " months", PrefsKt.num(Integer.valueOf(m)) + " মাস");
    }

    /**
     * Inserts the caller's lower bound, so min 4 gives "Write 4 to 24 months" in English.
     */
    public static String bad(int min) {
        return PrefsKt.tr("Write " + min + " to 24 months", PrefsKt.num(Integer.valueOf(min)) + " থেকে " + PrefsKt.num(24) + " মাসের মধ্যে লিখুন");
    }

    public static String women() {
        // The 4-month figure is fixed text here and is not read from any parameter.
        return PrefsKt.tr("The minimum for women is 4 months.", "নারীদের জন্য সর্বনিম্ন " + PrefsKt.num(4) + " মাস।");
    }

    public static String saveFailed() {
        return PrefsKt.tr("Couldn't save. Check your internet.", "সেভ হয়নি, ইন্টারনেট দেখুন।");
    }

    public static String gender() {
        return PrefsKt.tr("Gender", "লিঙ্গ");
    }
}
