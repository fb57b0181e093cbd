/*
 * Builds the rating prompt's user-facing sentences. Each one passes an English and a Bangla
 * version to tr, and the Bangla side wraps numbers in num. Detail lines join their parts with " ·
 * ", and dates are formatted by RateDays.dayMonth.
 */
package com.garreto.blood.listings

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/** The prompt's own sentences, in English and Bangla. */
object RateWords {
    fun bankCalled() = tr("You called this blood bank", "আপনি এই ব্লাড ব্যাংকে ফোন করেছিলেন")
    fun before(stars: Int) = tr(
        "You gave $stars stars before. You can change it.",
        "আপনি আগে ${num(stars)} তারা দিয়েছিলেন। চাইলে বদলাতে পারেন।",
    )
    /**
     * Shows at most two non-blank test names and counts the rest. For example, tests "CBC",
     * "Lipid", "TSH" and " " leave three clean names and give "Report received · CBC, Lipid +1",
     * followed by the date when ts is not null.
     */
    fun labLine(tests: List<String>, ts: Long?) = buildList {
        add(tr("Report received", "রিপোর্ট পেয়েছেন"))
        val clean = tests.filter { it.isNotBlank() }
        if (clean.isNotEmpty()) add(
            if (clean.size > 2) "${clean.take(2).joinToString(", ")} +${num(clean.size - 2)}"
            else clean.joinToString(", ")
        )
        ts?.let { add(RateDays.dayMonth(it)) }
    }.joinToString(" · ")

    /** Call length as seconds, minutes, or both. */
    fun talk(seconds: Long): String {
        // For example, 125 seconds gives m=2 and s=5, so "2 min 5 s". 60 gives "1 min". 45 gives
        // "45 s". 0 falls into the first branch and gives "0 s".
        val m = seconds / 60; val s = seconds % 60
        val bn = when {
            m == 0L -> "${num(s)} সেকেন্ড"
            s == 0L -> "${num(m)} মিনিট"
            else -> "${num(m)} মিনিট ${num(s)} সেকেন্ড"
        }
        val en = when {
            m == 0L -> "$s s"
            s == 0L -> "$m min"
            else -> "$m min $s s"
        }
        return tr(en, bn)
    }

    fun callLine(seconds: Long) = "${tr("App call ended", "অ্যাপে কল শেষ")} · ${talk(seconds)}"

    /**
     * listOfNotNull drops the date when ts is null, so a trainer visit without a time reads
     * "Training session · done".
     */
    fun visitLine(type: String, ts: Long?) = listOfNotNull(
        visitWord(type), ts?.let { RateDays.dayMonth(it) },
        tr("done", "শেষ"),
    ).joinToString(" · ")

    /**
     * Any type not listed, including an empty one, falls back to the generic appointment wording.
     */
    fun visitWord(type: String) = when (type) {
        "trainer" -> tr("Training session", "ট্রেনিং সেশন")
        "physio" -> tr("Physiotherapy session", "ফিজিওথেরাপি সেশন")
        "psychologist" -> tr("Counselling session", "কাউন্সেলিং সেশন")
        "nutritionist" -> tr("Nutrition advice", "পুষ্টি পরামর্শ")
        else -> tr("Appointment", "অ্যাপয়েন্টমেন্ট")
    }

    /**
     * The English text is the same either way. Only the Bangla verb changes when bank is true.
     */
    fun title(name: String, bank: Boolean) =
        if (bank) tr("How was $name?", "$name কেমন ছিলেন?") else tr("How was $name?", "$name কেমন ছিল?")
    /**
     * Three cases: "lab", "bloodbank", and any other kind, which gets the general service wording.
     */
    fun sub(kind: String) = if (kind == "lab")
        tr(
            "About the lab's service: manners, report on time, price. Not about the results.",
            "ল্যাবের সেবা নিয়ে বলুন: ব্যবহার, সময়মতো রিপোর্ট, দাম। রিপোর্টের ফল নিয়ে নয়।",
        )
    else if (kind == "bloodbank") tr(
        "How they answered the phone, and whether what they said was right.",
        "ফোনে কেমন সাড়া পেলেন, যা বলেছে তা মিলেছে কি না, সেটা জানান।",
    )
    else tr(
        "About the service: manners, seen on time, explained well. Not about the treatment's result.",
        "সেবা নিয়ে বলুন: ব্যবহার, সময়মতো দেখা, বুঝিয়ে বলা। চিকিৎসার ফল নিয়ে নয়।",
    )
    fun star(n: Int, chosen: Boolean) =
        RatingWords.stars(n) + if (chosen) tr(", chosen", ", বেছে নেওয়া") else ""
    fun commentLabel() = tr("Comment (optional)", "মন্তব্য (চাইলে)")
    fun info(month: String, may: Long?): String {
        val who = RatingWords.month(month)
        val base = tr(
            "Your name is never shown. The comment shows only the month: $who.",
            "আপনার নাম কোথাও দেখানো হবে না। মন্তব্যের পাশে শুধু মাস থাকবে: $who।",
        )
        // When may is null, only the anonymity sentence is returned, with no edit deadline.
        return may?.let {
            val until = RateDays.dayMonth(it)
            "$base " + tr("You can change it until $until.", "$until পর্যন্ত বদলাতে পারবেন।")
        } ?: base
    }
    fun noPhone() = tr("No phone numbers", "ফোন নম্বর লেখা যাবে না")
    fun later() = tr("Later", "পরে")
    fun busy() = tr("Sending…", "পাঠানো হচ্ছে…")
    fun send(change: Boolean) = if (change) tr("Change rating", "রেটিং বদলান") else tr("Send rating", "রেটিং পাঠান")
    fun thanks() = tr("Thanks for the rating!", "রেটিং দেওয়ার জন্য ধন্যবাদ!")
}
