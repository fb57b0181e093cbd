/*
 * Supplies the weight screens' user-facing wording, each string given as an English and a Bangla
 * text passed together to tr. Weights are formatted to one decimal in a fixed US locale and then
 * passed through num. Dates come from WeightDates: plain day values go straight to dayMonth, while
 * the instants `from` and `sharedAt` are first turned into a day with dayOfInstant.
 */
package com.garreto.blood.health

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/** Weight wording.  English/Bangla through [tr]. */
object WeightText {
    fun title() = tr("Weight", "ওজন")
    /**
     * Locale.US keeps the decimal separator a dot whatever the device locale, so 68.26 formats as
     * "68.3" before num sees it.
     */
    fun kgShort(v: Double) = num("%.1f".format(java.util.Locale.US, v))
    /**
     * Same number as kgShort with the kgUnit word appended after a space, e.g. "68.3 kg".
     */
    fun kg(v: Double) = "${num("%.1f".format(java.util.Locale.US, v))} ${kgUnit()}"
    fun kgUnit() = tr("kg", "কেজি")
    fun kgLabel() = tr("Weight (kg)", "ওজন (কেজি)")

    fun today() = tr("Today's weight", "আজকের ওজন")
    fun back() = tr("Health", "স্বাস্থ্য")
    fun save() = tr("Save", "রাখুন")
    fun delete() = tr("Delete", "মুছুন")
    fun keep() = tr("No, keep it", "না, থাক")
    fun day() = tr("Day", "দিন")
    fun allEarlier() = tr("All earlier weights", "আগের সব ওজন")
    fun allPatients() = tr("All patients", "সব রোগী")
    fun empty() = tr("No weight saved yet.", "এখনো কোনো ওজন রাখা হয়নি।")
    fun weight() = tr("Weight", "ওজন")
    fun trendTitle() = tr("How your weight is changing", "ওজন কেমন বদলাচ্ছে")
    fun needTwo() = tr("Save two weights to see the change here.", "দুটো ওজন রাখলে এখানে বদল দেখা যাবে।")
    fun saved() = tr("Weight saved", "ওজন রাখা হয়েছে")
    /**
     * The Bangla range is written in Bangla digits directly rather than through num.
     */
    fun badKg() = tr("Write 2 to 300 kg", "২ থেকে ৩০০ কেজির মধ্যে লিখুন")
    fun badDay() = tr("Pick a day of the last year", "গত এক বছরের মধ্যে একটা দিন বেছে নিন")
    fun otherDay() = tr("Another day's weight", "অন্য দিনের ওজন দিন")
    /**
     * Only the Bangla text runs the date through WeightDates.genitive, because there the date
     * comes before the verb.
     */
    fun deleteAsk(day: Long) = tr(
        "Delete the weight of ${WeightDates.dayMonth(day)}?",
        "${WeightDates.genitive(WeightDates.dayMonth(day))} ওজন মুছবেন?"
    )
    fun deleteLabel(day: Long) = tr("Delete: ${WeightDates.dayMonth(day)}", "মুছুন: ${WeightDates.dayMonth(day)}")

    // ── Sharing with a nutritionist ────────────────────────────────────────
    fun shareTitle() = tr("Show my nutritionist", "আমার পুষ্টিবিদকে দেখাব")
    fun shareNote() = tr(
        "When on, they see only your list of weights, nothing else. You can turn it off any time. " +
            "Only nutritionists you booked yourself appear here.",
        "চালু করলে তিনি শুধু আপনার ওজনের তালিকা দেখবেন, আর কিছু না। যেকোনো সময় বন্ধ করতে পারেন। " +
            "এখানে শুধু সেই পুষ্টিবিদরা আসেন, যাঁদের কাছে আপনি নিজে সিরিয়াল নিয়েছেন।"
    )

    fun sharing() = tr("Sharing their weight", "ওজন দেখাচ্ছেন")
    /**
     * In Bangla the suffix is joined to the name with no space.
     */
    fun shareSwitch(name: String) = tr("Show my weight to $name", "${name}কে ওজন দেখাব")
    fun shareOn(from: Long) = tr(
        "On — reading since ${WeightDates.dayMonth(WeightDates.dayOfInstant(from))}",
        "চালু — ${WeightDates.dayMonth(WeightDates.dayOfInstant(from))} থেকে দেখছেন"
    )
    fun shareOff() = tr("Off — not reading", "বন্ধ — দেখেন না")
    fun stopSharing() = tr("Stop showing", "দেখানো বন্ধ করুন")
    fun startSharing() = tr("Show my weight", "ওজন দেখান")

    /** The day sharing began and how many weights were shared. */
    fun sharerSub(s: WeightSharer): String {
        val since = tr(
            "Since ${WeightDates.dayMonth(WeightDates.dayOfInstant(s.sharedAt))}",
            "${WeightDates.dayMonth(WeightDates.dayOfInstant(s.sharedAt))} থেকে"
        )
        // Any count of zero or below gives the "no weight yet" wording; the English count is
        // inserted raw while the Bangla one goes through num, so n = 3 gives "3 weights".
        val count = if (s.n > 0) tr("${s.n} weights", "${num(s.n)}টা ওজন") else tr("no weight yet", "এখনো ওজন দেননি")
        // Both halves are joined with a middle dot, e.g. "Since <day> · 3 weights".
        return "$since · $count"
    }

    fun proLine(p: WeightPro) = "${p.name} · ${tr("Nutritionist", "পুষ্টিবিদ")}"
}
