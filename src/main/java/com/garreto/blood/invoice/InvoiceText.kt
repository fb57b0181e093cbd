package com.garreto.blood.invoice

import com.garreto.blood.core.Money
import com.garreto.blood.core.Rules
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.floor

/**
 * Pure invoice strings + code extraction — no Android.
 */
object InvoiceText {
    /** Public verify page base. */
    const val VERIFY_BASE = "https://receipts.example/v/"

    /**
     * Named zone, so the lookup succeeds without depending on the device's time zone.
     */
    private val DHAKA: TimeZone = TimeZone.getTimeZone("Asia/Dhaka")

    /** Extracts the short code from a scanned/entered share URL or bare code. */
    fun codeOf(raw: String): String? {
        val s = raw.trim()
        // The pattern is unanchored at the start, so any scheme, host or prefix before /v/
        // matches. A trailing query or fragment is ignored, so ".../v/AbC123xyz9?x=1" yields
        // "AbC123xyz9".
        val m = Pattern.compile("/v/([A-Za-z0-9]{6,16})(?:[/?#].*)?$").matcher(s)
        if (m.find()) return m.group(1)
        // A bare code must be exactly 10 characters, while a link accepts 6 to 16.
        if (Pattern.compile("^[A-Za-z0-9]{10}$").matcher(s).matches()) return s
        return null
    }

    /** Extracts the short code from an https verify link on one of our hosts. */
    fun codeFromLink(scheme: String?, host: String?, path: String?, ourHost: String): String? {
        // Only https links on our host or the two fixed hosts are accepted. Any other scheme or
        // host gives null.
        if (scheme == "https" && path != null &&
            (host == ourHost || host == "receipts.example" || host == "www.receipts.example")) {
            // The path must be exactly /v/<code>, with an optional trailing slash. The query is
            // not part of the path.
            val m = Pattern.compile("^/v/([A-Za-z0-9]{6,16})/?$").matcher(path)
            if (m.find()) return m.group(1)
        }
        return null
    }

    /** BDT amount. Whole takas bare; flooring paise would lose money, so show 2dp. */
    fun money(amount: Double, bangla: Boolean): String {
        val whole = abs(r2(amount))
        // Locale.US keeps "," grouping and "." decimals whatever the device locale. 1200.0 gives
        // "1,200" and 1234.5 gives "1,234.50".
        val body = if (whole == floor(whole)) "%,d".format(Locale.US, whole.toLong())
        else "%,.2f".format(Locale.US, whole)
        // The threshold keeps amounts that round to zero paise from showing a minus sign.
        return (if (amount < -0.004) "−" else "") + "৳" + digits(body, bangla)
    }

    /**
     * Numbers shorter than 7 characters are returned unmasked. "12345678901" becomes
     * "123•••••901".
     */
    fun maskPhone(p: String): String =
        if (p.length < 7) p else p.take(3) + "•".repeat(p.length - 6) + p.takeLast(3)

    /** Show 1.25 not 1.25000001. */
    fun qty(amount: Double, bangla: Boolean): String {
        val body =
            if (amount == floor(amount)) amount.toLong().toString()
            else "%.2f".format(Locale.US, amount).trimEnd('0').trimEnd('.')
        return digits(body, bangla)
    }

    /** Receipt-style date line, with the time unless [withTime] is false. */
    fun dateTime(millis: Long, bangla: Boolean, withTime: Boolean = true): String {
        // A zero or negative timestamp is treated as unset and prints nothing.
        if (millis <= 0) return ""
        val date = Rules.formatDayDhaka(millis)
        val line = if (withTime) "$date, ${Rules.formatTime(millis)}" else date
        return digits(line, bangla)
    }

    fun issuedBy(name: String): String = tr("Given by: ", "\u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8: ") + name

    fun approvedBy(name: String): String = tr("Approved by: ", "\u0985\u09a8\u09c1\u09ae\u09a4\u09bf: ") + name

    fun footerNote(): String = tr(
        "Money receipt \u2014 not a VAT (Mushak) invoice",
        "\u099f\u09be\u0995\u09be \u09aa\u09cd\u09b0\u09be\u09aa\u09cd\u09a4\u09bf\u09b0 \u09b0\u09b8\u09bf\u09a6 \u2014 \u09ae\u09c2\u09b8\u0995 \u099a\u09be\u09b2\u09be\u09a8\u09aa\u09a4\u09cd\u09b0 \u09a8\u09af\u09bc"
    )

    /**
     * "Given by: …" line — who keyed the invoice, followed by the approver's
     * name when there is one.
     */
    fun issuedLine(i: Invoice): String? {
        // With no issuer the line is omitted, even when an approver is set.
        if (i.issuedByName.isBlank()) return null
        val line = issuedBy(i.issuedByName)
        return if (i.approvedByName.isNotBlank())
            line + " · " + approvedBy(i.approvedByName) else line
    }

    /**
     * Trims a decimal STRING to [decimals] fraction places (Western or Bangla
     * digits). Keeps commas/groups and other characters. Trailing zeros stay.
     */
    fun places(s: String, decimals: Int = 2): String {
        val dot = s.indexOf('.')
        if (dot < 0) return s
        val kept = StringBuilder(s.substring(0, dot + 1))
        var seen = 0
        for (c in s.substring(dot + 1)) {
            if (c in '0'..'9' || c in '০'..'৯') {
                // Extra fraction digits are dropped, not rounded. "1,234.5678" becomes "1,234.56".
                if (seen >= decimals) continue
                seen++
            }
            kept.append(c)
        }
        return kept.toString()
    }

    /** "{month name} {year}", month names in the language chosen by [bangla]. */
    fun monthLabel(month: String, bangla: Boolean = isBangla()): String {
        val p = InvoiceMonths.parts(month) ?: return month
        val (year, m) = p
        if (m !in 1..12) return month
        val name = (if (bangla) Rules.BN_MONTHS else Rules.EN_MONTHS_FULL)[m - 1]
        return digits("$name $year", bangla)
    }

    /** Rounds money to paise. Canon: [Money.r2]. */
    fun r2(v: Double): Double = Money.r2(v)

    /** Western digits → Bangla digits (Bangla mode), else Bangla → Western. */
    fun digits(s: String, bangla: Boolean): String =
        if (bangla) s.map { c -> if (c in '0'..'9') c + 2486 else c }.joinToString("")
        else s.map { c -> if (c in '০'..'৯') c - 2486 else c }.joinToString("")
}
