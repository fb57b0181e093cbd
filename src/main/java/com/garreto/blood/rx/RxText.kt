package com.garreto.blood.rx

import com.garreto.blood.core.Gender
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Practice
import kotlin.math.floor

// Pure text helpers for the Rx surface: small display labels and pick lists.
object RxText {
    val FINDINGS = listOf("bp", "pulse", "temp", "weight", "spo2", "other")
    val DOSES = listOf("1+0+1", "1+0+0", "0+0+1", "1+1+1", "0+1+0", "1+1+1+1")
    val DAYS = listOf(3, 5, 7, 10, 14, 30)
    val FOLLOW = listOf(3, 7, 15, 30)
    val COMMON_TESTS = listOf(
        "CBC", "RBS", "FBS", "HbA1c", "Lipid profile", "S. Creatinine", "SGPT",
        "Urine R/E", "X-ray chest P/A", "ECG", "USG of whole abdomen", "TSH"
    )

    fun finding(k: String): String = when (k) {
        "bp" -> tr("BP", "প্রেসার")
        "pulse" -> tr("Pulse", "পালস")
        "temp" -> tr("Temp", "তাপমাত্রা")
        "weight" -> tr("Weight", "ওজন")
        "spo2" -> "SpO₂"
        else -> tr("Other", "অন্যান্য")
    }

    // Whole numbers are shown without a decimal part.
    fun weight(kg: Double): String {
        // A whole-number weight drops its decimal part, so 72.0 shows as "72" and 72.5 stays
        // "72.5".
        val s = if (kg == floor(kg)) kg.toInt().toString() else kg.toString()
        return tr("Weight: $s kg", "ওজন: ${num(s)} কেজি")
    }

    fun gender(g: String): String = Gender.text(g)

    fun ageLabel(years: Int?, months: Int?): String {
        // A null year count gives an empty label even when months are set.
        if (years == null) return ""
        // Years show when positive or when months are unknown, so (0, null) gives "0 yrs".
        val y = if (years > 0 || months == null) tr("$years yrs", "${num(years)} বছর") else ""
        // Months show when positive or when years are zero. (0, 0) gives "0 months", (2, 0) gives
        // "2 yrs" and (1, 3) gives "1 yrs 3 months".
        val m = if (months != null && (months > 0 || years == 0)) tr("$months months", "${num(months)} মাস") else ""
        return listOf(y, m).filter { it.isNotBlank() }.joinToString(" ")
    }

    // Alerts line: allergy + pregnancy. Empty string when neither applies.
    fun alertLine(allergy: String, pregnant: Boolean): String {
        val parts = listOf(
            if (allergy.isNotBlank()) "${tr("Allergy: ", "অ্যালার্জি: ")}${allergy.trim()}" else "",
            if (pregnant) tr("Pregnant", "গর্ভবতী") else ""
        ).filter { it.isNotBlank() }
        // Blank parts were dropped above, so a single alert gets no stray separator.
        return parts.joinToString(" · ")
    }

    // Per-mode section title, so each practice mode reads natively.
    fun complaintsTitle(mode: Practice.RxMode) = tr("Complaints", "সমস্যা")
    fun adviceTitle(mode: Practice.RxMode) = when (mode) {
        Practice.RxMode.PHYSIO -> tr("Advice & exercises", "পরামর্শ ও ব্যায়াম")
        Practice.RxMode.PSYCH -> tr("Session notes & advice", "সেশন নোট ও পরামর্শ")
        else -> tr("Advice", "পরামর্শ")
    }

    // FREE mode shows the item's dose text; other modes show its howTo.
    fun howTo(m: RxMed, mode: Practice.RxMode): String =
        if (mode == Practice.RxMode.FREE) num(m.dose) else m.howTo

    fun timing(t: String): String = when (t) {
        "before" -> tr("Before food", "খাবারের আগে")
        "after" -> tr("After food", "খাবারের পরে")
        else -> ""
    }

    // Compact form tag for the Rx row. Matches case-insensitively anywhere in the form text, so
    // phrases like "Tablet, Film Coated" still map to the right tag. Blank gives blank.
    fun formShort(f: String): String {
        val x = f.lowercase()
        // The first match wins, so the order of these checks matters. "Powder for suspension for
        // injection" maps to "Syr." because suspension is checked before injection.
        return when {
            x.isBlank() -> ""
            x.contains("tablet") -> "Tab."
            x.contains("capsule") -> "Cap."
            x.contains("syrup") || x.contains("suspension") || x.contains("oral solution") -> "Syr."
            x.contains("injection") || x.contains("infusion") -> "Inj."
            x.contains("drop") -> "Drop"
            x.contains("cream") -> "Cream"
            x.contains("ointment") -> "Oint."
            x.contains("inhal") -> "Inh."
            else -> f // other forms pass through unchanged
        }
    }

    val codeLabel: String get() = tr("Prescription code", "প্রেসক্রিপশন কোড")

    /** The phone field's label; while acting for a family member it names them. */
    fun claimPhoneCareHint(careName: String?): String =
        if (careName == null) tr("Mobile number given at the chamber", "চেম্বারে দেওয়া মোবাইল নম্বর")
        else tr("Mobile number given for $careName", "$careName-এর জন্য দেওয়া মোবাইল নম্বর")
}
