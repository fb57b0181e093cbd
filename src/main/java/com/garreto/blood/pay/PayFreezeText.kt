package com.garreto.blood.pay

import com.garreto.blood.core.tr

/**
 * Copy for freezing payment numbers.
 */
object PayFreezeText {
    fun title(): String {
        return tr("Freeze payment numbers?",
                "\u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f\u09c7\u09b0 \u09a8\u09ae\u09cd\u09ac\u09b0 \u0986\u099f\u0995\u09c7 \u09a6\u09c7\u09ac\u09c7\u09a8?")
    }

    /**
     * The English text promises two effects of freezing: new payment requests stop until an admin
     * checks, and other devices are logged out. The copy in title(), question(), button() and
     * frozen() must agree.
     */
    fun question(): String {
        return tr("No new payment requests until an admin checks. Other devices are logged out. Do this if you did not change the numbers.",
                "\u0985\u09cd\u09af\u09be\u09a1\u09ae\u09bf\u09a8 \u09a6\u09c7\u0996\u09be \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4 \u09a8\u09a4\u09c1\u09a8 \u0995\u09cb\u09a8\u09cb \u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f \u099a\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09ac\u09c7 \u09a8\u09be\u0964 \u0985\u09a8\u09cd\u09af \u09b8\u09ac \u09a1\u09bf\u09ad\u09be\u0987\u09b8 \u09a5\u09c7\u0995\u09c7 \u09b2\u0997\u0986\u0989\u099f \u09b9\u09ac\u09c7\u0964 \u09a8\u09ae\u09cd\u09ac\u09b0 \u0986\u09aa\u09a8\u09bf \u09a8\u09be \u09ac\u09a6\u09b2\u09c7 \u09a5\u09be\u0995\u09b2\u09c7 \u098f\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964")
    }

    /**
     * The label answers the question from the user's side, so rewording question() may mean
     * rewording this too.
     */
    fun button(): String {
        return tr("I didn't do this", "\u0986\u09ae\u09bf \u0995\u09b0\u09bf\u09a8\u09bf")
    }

    fun frozen(): String {
        return tr("Payment numbers are frozen until an admin checks",
                "\u0985\u09cd\u09af\u09be\u09a1\u09ae\u09bf\u09a8 \u09a8\u09be \u09a6\u09c7\u0996\u09be \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4 \u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f\u09c7\u09b0 \u09a8\u09ae\u09cd\u09ac\u09b0 \u0986\u099f\u0995\u09be\u09a8\u09cb")
    }
}
