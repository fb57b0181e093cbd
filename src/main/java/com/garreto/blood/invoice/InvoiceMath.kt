package com.garreto.blood.invoice

import com.garreto.blood.core.Money

object InvoiceMath {

    // One line's amount, computed through Money.bill.
    fun lineAmount(qty: Double, price: Double, disc: Double): Double =
        Money.bill(listOf(Money.LineIn(qty, price, disc)), null, null).total

    fun subtotal(lines: List<InvLine>): Double =
        Money.bill(lines.map { Money.LineIn(it.qty, it.price, it.disc) }, null, null).subtotal

    // Total on the "amt" basis, with the fee amounts added as extras.
    fun total(lines: List<InvLine>, discount: Double, fees: List<InvFee>): Double =
        Money.bill(
            lines = lines.map { Money.LineIn(it.qty, it.price, it.disc) },
            discType = "amt",
            discValue = discount,
            fees = fees.map { it.amount },
        ).total

    // Parses a typed amount: Bengali digits become ASCII, commas, whitespace
    // and ৳ are dropped. Returns null for empty input and -1.0 when the text
    // is not an amount with up to 7 digits and 2 decimals.
    fun parse(s: String): Double? {
        // Bengali digits U+09E6..U+09EF map one-to-one onto '0'..'9', e.g. "১২৩" becomes "123".
        val asciiDigits = s.map { c ->
            if (c.code in 0x09E6..0x09EF) ('0'.code + (c.code - 0x09E6)).toChar() else c
        }.joinToString("")
        // This runs after digit mapping, so "৳ ১,০০০" ends as "1000".
        val cleaned = asciiDigits.replace("[,\\s৳]".toRegex(), "")
        if (cleaned.isEmpty()) return null
        // Signs and a third decimal are rejected, e.g. "12.345" or "12345678" gives -1.0, so
        // callers must check for a negative result.
        if (!cleaned.matches(Regex("^\\d{1,7}(\\.\\d{1,2})?$"))) return -1.0 // sentinel: invalid
        return cleaned.toDouble()
    }

    // True when the price exceeds a positive chart value, with a small tolerance.
    fun overChart(price: Double?, chart: Int?): Boolean =
        price != null && chart != null && chart > 0 && price > chart + 0.004
}
