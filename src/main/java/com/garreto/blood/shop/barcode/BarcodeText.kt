package com.garreto.blood.shop.barcode

import com.garreto.blood.core.tr

object BarcodeText {

    fun notInListSale(code: String): String {
        // The code is inserted unchanged; the Bangla sentence puts it first.
        return tr("No product with barcode " + code + " — type the name to sell it", code + " বারকোডের পণ্য তালিকায় নেই — নাম লিখে বিক্রি করুন")
    }

    fun notInList(code: String): String {
        // The quoted name must match the title of the products and stock screen in both languages.
        return tr("No product with barcode " + code + " — add it to the product in \"Products & stock\"", code + " বারকোডের পণ্য তালিকায় নেই — \"পণ্য ও স্টক\"-এ পণ্যের বারকোড বসান")
    }
}
