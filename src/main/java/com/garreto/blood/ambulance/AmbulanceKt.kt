/*
 * Formats ambulance fields, status and reasons as display text in English or Bengali through tr,
 * and checks whether a typed contact number has an accepted shape.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable

import com.garreto.blood.R
import com.garreto.blood.account.DemoLogin
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.doctor.Weekdays

import java.util.regex.Pattern

/**
 * Nothing is drawn unless the reason is non-blank and the status is "rejected" or "suspended".
 */
@Composable fun StatusReasonLine(status: String, reason: String) {
    if (reason.isNotBlank() && status in listOf("rejected", "suspended")) IconLine(icon = R.drawable.ic_info, text = "${tr("Reason: ", "কারণ: ")}$reason")
}

fun ambulanceKm(a: Ambulance): String? {
    return a.km?.let {
        // Approximate distances are rounded and held to at least 1, so 0.3 shows as "about 1 km".
        // Exact distances under 1.0 show as "< 1 km". A null km gives null.
        if (a.kmApprox) {
            val v = kotlin.math.max(1L, Math.round(it))
            tr("about $v km", "প্রায় ${num(v)} কিমি")
        } else if (it < 1.0) tr("< 1 km", "১ কিমির কম")
        else "${num(Math.round(it))}${tr(" km", " কিমি")}"
    }
}

/**
 * Days come out in Weekdays.ORDER order, not input order, and duplicates collapse. An empty list
 * gives an empty string.
 */
fun closedDaysText(days: List<Int>): String =
    if (days.isEmpty()) ""
    else tr("Closed every ", "প্রতি ") +
        Weekdays.ORDER.filter { it in days }.joinToString(", ") { Weekdays.short(it) } +
        tr("", " বন্ধ")

fun isContactPhone(raw: String): Boolean {
    val d = raw.filter(Char::isDigit)
    // The 880 country prefix becomes a leading 0, so "+880 1712-345678" gives digits
    // 8801712345678, which becomes 01712345678 and passes the mobile pattern.
    val p = if (d.startsWith("880")) "0" + d.drop(3) else d
    fun m(pat: String, s: String) = Pattern.compile(pat).matcher(s).matches()
    // Mobile and landline checks use the rewritten p, while the five-digit short code starting
    // with 1 is checked on the raw digits d.
    val bd = m("^0?1[3-9]\\d{8}$", p) || m("^1\\d{4}$", d) || m("^0[2-9]\\d{7,9}$", p)
    // Demo accounts may also use numbers matching Rules.DEMO_MOBILE.
    return bd || (DemoLogin.isDemo(AuthRepository.currentUid) && Rules.DEMO_MOBILE.matches(p))
}

/**
 * Unknown statuses are shown unchanged.
 */
fun statusText(s: String): String = when (s) {
    "pending" -> tr("Waiting for approval", "অনুমোদনের অপেক্ষায়")
    "approved" -> tr("Listed", "তালিকায় আছে")
    "rejected" -> tr("Not approved", "অনুমোদন হয়নি")
    "suspended" -> tr("Suspended by the Lifolo team", "Lifolo টিম বন্ধ করেছে")
    "closed" -> tr("Closed by you", "আপনি বন্ধ করেছেন")
    else -> s
}

