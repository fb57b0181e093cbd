package com.garreto.blood.work.report;

import com.garreto.blood.core.PrefsKt;

/**
 * Report screen labels, each passed to PrefsKt.tr as an English then Bengali pair on every call.
 */
public final class ReportText {
    private ReportText() {}

    public static final ReportText INSTANCE = new ReportText();

    public final String daily() { return PrefsKt.tr("Day by day", "দিনে দিনে"); }
    public final String byHour() { return PrefsKt.tr("Calls by the hour of the day", "দিনের কোন ঘণ্টায় বেশি ফোন"); }
    public final String noData() { return PrefsKt.tr("Nothing in this period", "এই সময়ে কিছু নেই"); }
    public final String download() { return PrefsKt.tr("Download", "নামান"); }
}
