/*
 * Builds the order-cancel messages, each as an English and Bangla pair passed to PrefsKt.tr;
 * cancelHeld inserts a charge formatted by InvoiceText.money.
 */
package com.garreto.blood.rx;

import com.garreto.blood.core.PrefsKt;
import com.garreto.blood.invoice.InvoiceText;

public final class OrderText {
    public static final int $stable = 0;

    public static final OrderText INSTANCE = new OrderText();

    private OrderText() {
    }

    public static String cancelHeld(double charge) {
        StringBuilder sb = new StringBuilder();
        sb.append(PrefsKt.tr("Receipt voided — you may still owe the customer ", "রসিদ বাতিল হয়েছে — ক্রেতাকে "));
        sb.append(InvoiceText.INSTANCE.money(charge, PrefsKt.isBangla()));
        // The English tail is empty, so the English message ends on the amount, while the Bangla
        // text continues after it.
        sb.append(PrefsKt.tr("", " ফেরত দিতে হতে পারে"));
        return sb.toString();
    }

    public static String cancelVoids() {
        return PrefsKt.tr("This order already has a receipt: it will be voided too.", "এই অর্ডারের রসিদ হয়ে গেছে: সেটাও বাতিল হবে।");
    }
}
