package com.garreto.blood.doctor.packages

import com.garreto.blood.invoice.InvoiceMath
import com.garreto.blood.work.latinDigits

/**
 * Validation for the package type form fields.
 */
object PkgTypeCheck {
    /** Price parsed via [InvoiceMath.parse]; must be > 0 and ≤ 1,000,000, else null. */
    fun price(s: String): Double? = InvoiceMath.parse(s)?.takeIf { it in 0.0..1_000_000.0 && it > 0.0 }
    /** Sessions: digits turned Latin, 1..100, else null. */
    fun sessions(s: String): Int? {
        // Digits are made Latin before trimming and parsing, so non-Latin digits are accepted.
        // Blank, non-numeric or Int-overflowing input gives null.
        val n = s.latinDigits().trim().toIntOrNull()
        return n?.takeIf { it in 1..100 }
    }
    /** Days valid: digits turned Latin, 1..365, else null. */
    fun days(s: String): Int? {
        val n = s.latinDigits().trim().toIntOrNull()
        return n?.takeIf { it in 1..365 }
    }
    /**
     * Validate all four fields. Returns the FIRST invalid field as a (field, reason) pair, or null
     * when the whole form is good. field ∈ {name, sessions, price, days}. A blank name is invalid too.
     */
    fun first(name: String, sessions: String, price: String, days: String): Pair<String, String>? = when {
        // The order of these checks decides which error shows: name, then sessions, price and
        // days. Only the first failing field is reported.
        name.isBlank() -> "name" to PkgText.errName()
        sessions(sessions) == null -> "sessions" to PkgText.errSessions()
        price(price) == null -> "price" to PkgText.errPrice()
        days(days) == null -> "days" to PkgText.errDays()
        else -> null
    }
}
