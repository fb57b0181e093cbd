package com.garreto.blood.shop.barcode;

import com.garreto.blood.core.PrefsKt;

public final class BarcodeText {
    public static final int $stable = 0;

    public static final BarcodeText INSTANCE = new BarcodeText();

    private BarcodeText() {
    }

    public final String notInListSale(String code) {
        // The code is inserted unchanged; the Bangla sentence puts it first.
        return PrefsKt.tr("No product with barcode " + code + " — type the name to sell it", code + " বারকোডের পণ্য তালিকায় নেই — নাম লিখে বিক্রি করুন");
    }

    public final String notInList(String code) {
        // The quoted name must match the title of the products and stock screen in both languages.
        return PrefsKt.tr("No product with barcode " + code + " — add it to the product in \"Products & stock\"", code + " বারকোডের পণ্য তালিকায় নেই — \"পণ্য ও স্টক\"-এ পণ্যের বারকোড বসান");
    }
}
