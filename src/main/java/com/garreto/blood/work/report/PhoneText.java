package com.garreto.blood.work.report;

import com.garreto.blood.core.PrefsKt;
import com.garreto.blood.work.info.ReviewsApi;

/**
 * Phone report labels, each given to PrefsKt.tr as an English then Bengali pair and rebuilt on
 * every call.
 */
public final class PhoneText {
    private PhoneText() {}

    public static final PhoneText INSTANCE = new PhoneText();

    public final String calls() { return PrefsKt.tr("Calls from the app", "অ্যাপ থেকে ফোন"); }
    public final String callers() { return PrefsKt.tr("People who called", "যতজন ফোন করেছেন"); }
    public final String views() { return PrefsKt.tr("Page views", "পাতা দেখা হয়েছে"); }
    public final String rating() { return PrefsKt.tr("Average rating", "গড় রেটিং"); }
    public final String byCar() { return PrefsKt.tr("By car", "গাড়ি ধরে"); }
    public final String repeatCallers() { return PrefsKt.tr("Called before", "আগেও করেছেন"); }
    public final String newCallers() { return PrefsKt.tr("First time", "প্রথমবার"); }
    /**
     * No tr here, so the star sign follows avgText's output in either language.
     */
    public final String stars(double avg) { return ReviewsApi.INSTANCE.avgText(avg) + " ★"; }
    public final String perDay() { return PrefsKt.tr("Calls, day by day", "দিনে দিনে ফোন"); }
}
