package com.garreto.blood.rx

import com.garreto.blood.core.tr

object RxAgain {
    fun button(): String {
        return tr("Get again", "আবার নিন")
    }

    fun send(): String {
        return tr("Send", "পাঠান")
    }

    /**
     * Only mode "online" gets the pay-on-arrival text; any other mode gets the plain sent text.
     */
    fun sent(o: RxOrder): String {
        if (o.mode == "online") {
            return tr("Order sent to " + o.pharmacyName + ". Pay when the medicines arrive.", o.pharmacyName + "-এ অর্ডার গেছে। ওষুধ পৌঁছালে দাম দেবেন।")
        }
        return tr("Sent to " + o.pharmacyName, o.pharmacyName + "-এ পাঠানো হয়েছে")
    }

    fun shopText(): String {
        return tr("The same prescription goes to this shop again. You'll collect at the shop.", "একই প্রেসক্রিপশন আবার এই দোকানে যাবে। দোকানে গিয়ে নেবেন।")
    }

    /**
     * shop is inserted unchanged into both the English and the Bengali text.
     */
    fun title(shop: String): String {
        return tr("Get again from $shop", "$shop থেকে আবার নিন")
    }
}
