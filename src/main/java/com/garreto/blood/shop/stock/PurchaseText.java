package com.garreto.blood.shop.stock;

import com.garreto.blood.core.PrefsKt;
import com.garreto.blood.pharmacy.PharmacyBooks;

/** Labels for recording a stock purchase and its payment. */
public final class PurchaseText {
    public static final int $stable = 0;
    public static final PurchaseText INSTANCE = new PurchaseText();
    private PurchaseText() { }

    /**
     * Amount is formatted by taka after the label's trailing space, e.g. due(250.0) gives "Due " +
     * taka(250.0).
     */
    public final String due(double due) {
        return PrefsKt.tr("Due ", "বাকি ") + PharmacyBooks.INSTANCE.taka(due);
    }

    public final String keptDue() {
        // Each label is rebuilt on every call; English is passed first, Bengali second.
        return PrefsKt.tr("Kept as due", "বাকি রাখলাম");
    }

    public final String paidCash() {
        return PrefsKt.tr("Paid in cash", "নগদ দিলাম");
    }

    public final String paidNow() {
        return PrefsKt.tr("Paid now (optional)", "এখন কত দিলেন (ঐচ্ছিক)");
    }

    public final String supplierNeeded() {
        return PrefsKt.tr("Write who you bought from to keep it as due", "বাকি রাখতে কার কাছ থেকে কিনলেন লিখুন");
    }
}
