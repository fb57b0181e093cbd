/*
 * Builds every user-facing string about prescription templates, each one picked by tr from an
 * English and a Bangla form. parts turns a template body into short labels, which summary,
 * listLine and keptLine join in different ways. The mode-dependent wording in word, giveOf, newOf
 * and againNote switches on Practice.RxMode, and any mode other than PHYSIO, PSYCH or DIET counts
 * as a prescription. day formats timestamps at a fixed UTC+6 offset. Nothing is stored, so each
 * call computes its text afresh.
 */
package com.garreto.blood.rx

import com.garreto.blood.core.Rules
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Practice
import java.util.Calendar
import java.util.TimeZone

object RxTplText {

  /** What a template holds, as one line. */
  fun summary(b: RxTplBody, physio: Boolean = false): String = parts(b, physio).joinToString(" · ")

  /** The summary followed by the day the template was last changed, if known. */
  fun listLine(t: RxTpl, physio: Boolean = false): String {
    // An updatedAt of zero or less is taken as unknown and adds no day, so a body with three
    // medicines and advice gives "3 medicine(s) · Advice".
    val parts = parts(t.body, physio) + listOfNotNull(if (t.updatedAt > 0) day(t.updatedAt) else null)
    return parts.joinToString(" · ")
  }

  /**
   * Labels always come in this order: medicines, tests, one RxDiet label per written diet item,
   * exercises, then advice. Empty lists, a null diet and blank advice each add nothing, so an
   * empty body yields an empty list and an empty summary. For example, two medicines, one test and
   * advice "rest" give ["2 medicine(s)", "1 test(s)", "Advice"], and physio turns the last label
   * into "Notes".
   */
  fun parts(b: RxTplBody, physio: Boolean = false): List<String> =
    listOfNotNull(
      b.medicines.takeIf { it.isNotEmpty() }?.let { medicines(it.size) },
      b.tests.takeIf { it.isNotEmpty() }?.let { tests(it.size) },
    ) + b.diet?.written.orEmpty().map { RxDiet.label(it) } +
      listOfNotNull(
        b.exercises.takeIf { it.isNotEmpty() }?.let { exercises(it.size) },
        if (b.advice.isNotBlank()) (if (physio) notes() else advice()) else null,
      )

  /** The parts as a sentence: "a, b and c". */
  fun keptLine(b: RxTplBody, physio: Boolean = false): String {
    val bits = parts(b, physio)
    // With zero or one part there is no connective, giving "" or the lone part. With two parts,
    // dropLast leaves one and no comma is added, giving "a and b".
    return if (bits.size <= 1) bits.joinToString("")
    else bits.dropLast(1).joinToString(", ") + tr(" and ", " আর ") + bits.last()
  }

  fun notKeptText(): String =
    tr("the patient's name, age, weight and complaints",
      "রোগীর নাম, বয়স, ওজন আর সমস্যা")

  /**
   * Counts appear as plain digits in English and go through num in Bangla. The mode word is
   * lowercased only inside the English sentence.
   */
  fun pageIntro(mode: Practice.RxMode, shown: Int, all: Int): String {
    val kind = word(mode)
    return tr("Press “Save as template” while writing a ${kind.lowercase()} and the new template comes here. " +
              "$shown of $all.",
      "$kind লেখার সময় “ছক হিসেবে রাখুন” চাপলে নতুন ছক এখানে আসে। ${num(all)}টার মধ্যে ${num(shown)}টা আছে।")
  }

  /**
   * Any mode not listed falls to the prescription wording, and giveOf, newOf and againNote follow
   * the same rule.
   */
  fun word(mode: Practice.RxMode): String = when (mode) {
    Practice.RxMode.PHYSIO -> tr("Advice", "পরামর্শ")
    Practice.RxMode.PSYCH  -> tr("Notes", "নোট")
    Practice.RxMode.DIET   -> tr("Diet chart", "ডায়েট চার্ট")
    else                   -> tr("Prescription", "প্রেসক্রিপশন")
  }

  fun giveOf(mode: Practice.RxMode): String = when (mode) {
    Practice.RxMode.PHYSIO -> tr("Give advice", "পরামর্শ দিন")
    Practice.RxMode.PSYCH  -> tr("Give notes", "নোট দিন")
    Practice.RxMode.DIET   -> tr("Give diet chart", "ডায়েট চার্ট দিন")
    else                   -> tr("Give prescription", "প্রেসক্রিপশন দিন")
  }

  fun newOf(mode: Practice.RxMode): String = when (mode) {
    Practice.RxMode.PHYSIO -> tr("New advice", "নতুন পরামর্শ")
    Practice.RxMode.PSYCH  -> tr("New notes", "নতুন নোট")
    Practice.RxMode.DIET   -> tr("New diet chart", "নতুন ডায়েট চার্ট")
    else                   -> tr("New prescription", "নতুন প্রেসক্রিপশন")
  }
  fun pick(): String = tr("Use a template", "ছক থেকে নিন")
  fun pickNote(): String = tr("A template only fills the boxes. You write the patient's complaints and findings; check everything before giving it.",
    "ছক থেকে নিলে শুধু ঘরগুলো ভরে যায়। রোগীর সমস্যা আর পরীক্ষার ফল আপনি লিখবেন; দেওয়ার আগে সব দেখে নিন।")
  /**
   * Bangla puts the total first and the shown count second, so both arguments must stay in this
   * order.
   */
  fun count(shown: Int, total: Int): String = tr("$shown of $total templates", "${num(total)}টার মধ্যে ${num(shown)}টা ছক আছে")
  fun advice(): String = tr("Advice", "পরামর্শ")
  fun notes(): String = tr("Notes", "নোট")
  fun medicines(n: Int): String = tr("$n medicine(s)", "${num(n)}টা ওষুধ")
  fun tests(n: Int): String = tr("$n test(s)", "${num(n)}টা পরীক্ষা")
  fun exercises(n: Int): String = tr("$n exercise(s)", "${num(n)}টা ব্যায়াম")
  fun choosePatient(): String = tr("Choose patient", "রোগী বাছুন")
  fun filled(name: String): String = tr("Filled from “$name”", "“$name” থেকে ভরা")

  /** Day and month, with the year only when it isn't the current one; days are counted in UTC+6. */
  fun day(updatedAt: Long, now: Long = System.currentTimeMillis()): String {
    // Adding 360 minutes and reading the fields in a UTC calendar gives UTC+6 day, month and year
    // whatever the device time zone is. For example, 20:00 UTC on 31 December becomes 02:00 on 1
    // January and is shown as that day.
    val c = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = updatedAt + 360 * 60_000L }
    // now gets the same shift, so the year check matches the shown date around New Year.
    val curYear = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = now + 360 * 60_000L }.get(Calendar.YEAR)
    // The year is null when it matches the current one, which leaves the year out of the result.
    val y = c.get(Calendar.YEAR).takeIf { it != curYear }
    // Calendar.MONTH is zero-based, 0 for January, and is used directly as the index into the
    // month-name lists. Only the Bangla path runs numbers through num.
    return if (isBangla()) "${num(c.get(Calendar.DAY_OF_MONTH))} ${Rules.BN_MONTHS[c.get(Calendar.MONTH)]}${y?.let { " ${num(it)}" } ?: ""}"
           else "${c.get(Calendar.DAY_OF_MONTH)} ${Rules.EN_MONTHS[c.get(Calendar.MONTH)]}${y?.let { " $it" } ?: ""}"
  }

  /**
   * day is expected to be already formatted, for example by day(). The word is lowercased only in
   * English.
   */
  fun filledFromRx(day: String, word: String): String =
    tr("Filled from the ${word.lowercase()} of $day", "$day-এর $word থেকে ভরা")

  fun replaceAsk(): String = tr("Replace what is written with the template?",
    "এখন যা লেখা আছে, তার বদলে ছকেরটা বসবে?")
  fun replace(): String = tr("Replace", "বসান")

  fun againAsk(): String = tr("Replace what is written with the earlier one?",
    "এখন যা লেখা আছে, তার বদলে আগেরটা বসবে?")
  fun again(): String = tr("Write again", "আবার লিখুন")
  /**
   * The prescription text alone tells the writer to enter today's complaints and findings again.
   */
  fun againNote(mode: Practice.RxMode): String = when (mode) {
    Practice.RxMode.PHYSIO -> tr("The new advice gets these exercises and this advice. Check everything before giving it.",
      "নতুন পরামর্শে এই ব্যায়াম আর পরামর্শ ভরে যাবে। দেওয়ার আগে সব দেখে নিন।")
    Practice.RxMode.PSYCH  -> tr("The new notes get what these notes say. Check everything before giving it.",
      "নতুন নোটে এই নোটের লেখা ভরে যাবে। দেওয়ার আগে সব দেখে নিন।")
    Practice.RxMode.DIET   -> tr("The new diet chart gets every part of this one. Check everything before giving it.",
      "নতুন ডায়েট চার্টে এই চার্টের সব ঘর ভরে যাবে। দেওয়ার আগে সব দেখে নিন।")
    else                   -> tr("The new prescription gets these medicines, tests and advice. Write today's complaints and findings afresh. Check everything before giving it.",
      "নতুন প্রেসক্রিপশনে এই ওষুধ, পরীক্ষা আর পরামর্শ ভরে যাবে। আজকের সমস্যা আর দেখার ফল নতুন করে লিখবেন। দেওয়ার আগে সব দেখে নিন।")
  }

  fun saved(): String = tr("Template saved", "ছক রাখা হয়েছে")

  fun noMatch(): String = tr("No template by this name.", "এই নামে কোনো ছক নেই।")

  fun saveAs(): String = tr("Save as template", "ছক হিসেবে রাখুন")
  fun renamed(): String = tr("Name changed", "নাম বদলানো হয়েছে")
  fun deleted(): String = tr("Template deleted", "ছক মোছা হয়েছে")
  fun search(): String = tr("Type a template name to search", "ছকের নাম লিখে খুঁজুন")
  fun empty(): String = tr("No templates yet. Press “Save as template” while writing.",
    "এখনো কোনো ছক নেই। লেখার সময় “ছক হিসেবে রাখুন” চাপলে ছক এখানে আসে।")
  fun save(): String = tr("Save", "রাখুন")
  fun no(): String = tr("No, keep it", "না, থাক")
  fun close(): String = tr("Close", "বন্ধ করুন")

  fun name(): String = tr("Template name", "ছকের নাম")

  fun renameAria(name: String): String = tr("Rename: $name", "নাম বদলান: $name")
  fun deleteAria(name: String): String = tr("Delete: $name", "মুছুন: $name")

  fun delete(): String = tr("Delete", "মুছুন")

  fun deleteTitle(name: String): String =
    tr("Delete “$name”?", "“$name” মুছবেন?")
  fun deleteText(): String = tr("It can't be brought back. Prescriptions already given stay as they are.",
    "মুছলে আর ফেরানো যাবে না। আগে দেওয়া প্রেসক্রিপশন যেমন আছে তেমনই থাকবে।")
  fun kept(): String = tr("Kept:", "থাকবে:")
  fun notKept(): String = tr("Not kept:", "থাকবে না:")

  fun newName(): String = tr("New name", "নতুন নাম")
}
