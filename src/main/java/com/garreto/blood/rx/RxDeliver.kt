package com.garreto.blood.rx

import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvLine
import com.garreto.blood.invoice.InvoiceMath
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.shop.sale.CounterSale
import com.garreto.blood.shop.sale.PosLine
import com.garreto.blood.work.latinDigits
import kotlin.math.min

/**
 * The math behind the rider hand-off: reading the delivery fee and the money taken at the
 * door, and turning the cart into invoice lines.
 */
object RxDeliver {

    /** What [paidOf] returns when the typed figure is negative or above the total. */
    const val BAD = -1.0

    /** The first positive number in [text], after digits are made Latin and commas dropped. */
    fun feeOf(text: String): Double? =
        "[0-9]+(\\.[0-9]+)?".toRegex().find(latinDigits(text).replace(",", ""))
            ?.value?.toDoubleOrNull()?.takeIf { it > 0 }

    /** What the patient paid on the spot: `null` when blank, [BAD] when unreadable or out of range. */
    fun paidOf(text: String, total: Double): Double? {
        // A blank field means nothing was typed, so it gives null rather than zero.
        if (text.isBlank()) return null
        val paid = InvoiceMath.parse(text) ?: return BAD
        // A payment up to 0.004 over the total is allowed for rounding: with a total of 100.00,
        // 100.004 is accepted and 100.005 gives BAD.
        return if (paid < 0.0 || paid > total + 0.004) BAD else paid
    }

    /**
     * The cart as invoice lines.  `null` when any row has no name, no positive quantity, or a
     * price or discount that does not read as a number.
     */
    fun toLines(lines: List<PosLine>): List<InvLine>? {
        // An empty cart gives an empty list, not null.
        val out = ArrayList<InvLine>()
        for (line in lines) {
            // The catalog item's name wins over the typed name.
            val name = (line.item?.name ?: line.name).trim()
            val qty = CounterSale.read(line.qty)
            val rate = CounterSale.read(line.price)
            // A discount that reads as null counts as zero; only NaN rejects the row.
            val disc = CounterSale.read(line.disc) ?: 0.0
            // One bad row rejects the whole cart, so no partial list is returned.
            if (name.isEmpty() || qty == null || qty.isNaN() || qty <= 0
                || rate == null || rate.isNaN() || disc.isNaN()
            ) return null
            // The per-unit discount, capped at the line's full price.
            val discount = PharmacyBooks.r2(min(rate * qty, qty * disc))
            // The discount is stored for the whole line. Example: 3 units at 10 with 4 off each
            // give 12; with 15 off each it caps at 30.
            out.add(
                InvLine(
                    name = name.take(100),
                    qty = qty,
                    unit = "",
                    price = rate,
                    disc = discount,
                    amount = InvoiceMath.lineAmount(qty, rate, discount)
                )
            )
        }
        return out
    }

    fun note() = tr(
        "List what you gave. It goes in your books and stock, and the patient gets the receipt in the app.",
        "\u0995\u09c0 \u0995\u09c0 \u09a6\u09bf\u09b2\u09c7\u09a8 \u09b2\u09bf\u0996\u09c1\u09a8\u0964 \u09b9\u09bf\u09b8\u09be\u09ac \u0986\u09b0 \u09b8\u09cd\u099f\u0995\u09c7 \u0989\u09a0\u09ac\u09c7, \u09b0\u09cb\u0997\u09c0 \u0985\u09cd\u09af\u09be\u09aa\u09c7 \u09b0\u09b8\u09bf\u09a6 \u09aa\u09be\u09ac\u09c7\u09a8\u0964"
    )

    /** The receipt went out when the rider set off; these lines are for your books and stock. */
    fun fromReceiptNote() = tr(
        "The receipt was made when it went to the rider. These lines go in your books and stock.",
        "\u09b0\u09be\u0987\u09a1\u09be\u09b0\u0995\u09c7 \u09a6\u09c7\u0993\u09af\u09bc\u09be\u09b0 \u09b8\u09ae\u09af\u09bc \u09b0\u09b8\u09bf\u09a6 \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u098f\u0987 \u09b2\u09be\u0987\u09a8\u0997\u09c1\u09b2\u09cb\u0987 \u09b9\u09bf\u09b8\u09be\u09ac \u0986\u09b0 \u09b8\u09cd\u099f\u0995\u09c7 \u0989\u09a0\u09ac\u09c7\u0964"
    )

    fun paidAtDoor() = tr("Money taken at the door", "\u09a6\u09b0\u099c\u09be\u09af\u09bc \u0995\u09a4 \u09aa\u09c7\u09b2\u09c7\u09a8")
}
