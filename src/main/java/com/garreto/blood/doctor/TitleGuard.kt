package com.garreto.blood.doctor

import androidx.compose.runtime.Composable

import com.garreto.blood.community.Badges
import com.garreto.blood.core.tr

/**
 * Keeps a doctor title ("Dr.", "ডা.") in front of a name to those allowed to use it,
 * and names practitioners by their system of medicine.
 */
object TitleGuard {
    const val CODE = "title_not_allowed"
    const val KEY = "title_guard"

    /**
     * Composable variant of on(), for reading the setting inside composition; on() is for code
     * outside it.
     */
    @Composable fun rememberOn(): Boolean = Practice.rememberOn(KEY)
    fun on(): Boolean = Practice.on(KEY)

    // Academic ranks that may come before the doctor title, e.g. "Asst. Professor Dr. ...".
    private const val HONORIFIC =
        "(?:professor|prof|associate|assoc|assistant|asst|" +
        "অধ্যাপক|প্রফেসর|সহযোগী|সহকারী)"
    // A run of punctuation (including the Bangla visarga and abbreviation sign) or whitespace.
    private const val SEP = "(?:\\s*[\\p{P}\u0983\u09FD]+\\s*|\\s+)"

    /** A doctor title at the start of a name, optionally after honorifics. */
    val TITLE = Regex(
        "^[\\s\\p{P}\\p{S}]*" +
        "(?:$HONORIFIC$SEP)*" +
        "(?:(?:ডাক্তার|ডক্টর|ডা|doctor|d\\.r|dr)$SEP" +
        "|ড\\s*[.:ঃ\u09FD]+\\s*)",
        RegexOption.IGNORE_CASE,
    )

    /**
     * A name that is only a title, such as "Dr.", strips to itself, so it does not count as
     * titled.
     */
    fun hasTitle(name: String?): Boolean =
        name != null && TITLE.containsMatchIn(name) && strip(name) != name.trim()

    // A title word anywhere; the lookarounds keep it from matching inside a longer word,
    // counting Bangla vowel signs (\p{M}) as part of the word.
    val TITLE_WORD = Regex(
        "(?<![\\p{L}\\p{M}])(?:(?:ডাক্তার|ডক্টর|doctor|d\\.r|dr)(?![\\p{L}\\p{M}])|" +
        "ডা(?:ঃ|(?![\\p{L}\\p{M}]))|" +
        "ড\\s*[.:ঃ\u09FD])",
        RegexOption.IGNORE_CASE,
    )

    /**
     * Unlike hasTitle, this finds the title anywhere in the text, not only at the start.
     */
    fun hasTitleWord(name: String?): Boolean =
        !name.isNullOrBlank() && TITLE_WORD.containsMatchIn(name)

    /** The name with up to four leading titles removed; the trimmed name if nothing would remain. */
    fun strip(name: String): String {
        var s = name
        // Stacked titles such as "Dr. Dr. Name" are removed one per pass, four at most.
        repeat(4) {
            val m = TITLE.find(s) ?: return@repeat
            // TITLE is anchored at the start, so this cuts off exactly the matched prefix.
            s = s.substring(m.range.last + 1)
        }
        // A name made only of titles is kept whole rather than emptied.
        return s.trim().ifEmpty { name.trim() }
    }

    /** Error when the name starts with a title its owner may not use. */
    fun nameError(name: String?, specialty: String?, education: String?, enforce: Boolean = on()): String? {
        if (!enforce) return null
        // With no specialty given, any leading title is refused. An eligible doctor keeps it.
        return if (specialty.isNullOrBlank() || !eligible(specialty, education)) {
            if (hasTitle(name)) error() else null
        } else null
    }

    /** Only a doctor with no system given, or of allopathy, may carry the title. */
    fun eligible(specialty: String?, education: String?): Boolean =
        specialty == "doctor" && (education.isNullOrBlank() || education == "allopathy")

    /**
     * Unlike nameError, a blank specialty passes here. The title word may appear anywhere.
     */
    fun degreesError(name: String?, specialty: String?, education: String?, enforce: Boolean = on()): String? =
        if (!enforce || specialty.isNullOrBlank() || eligible(specialty, education)) null
        else if (hasTitleWord(name)) error() else null

    fun error() = tr(
        "Only MBBS/BDS doctors may write ‘Dr.’ before the name",
        "MBBS/BDS ছা\u09A1\u09BCা নামের আগে ‘ডা.’ বা ‘Dr.’ লেখা যাবে না",
    )

    /**
     * Shown only once a specialty is chosen that may not carry the title.
     */
    fun nameHint(specialty: String?, education: String?, enforce: Boolean = on()): String? =
        if (!specialty.isNullOrBlank() && enforce && !eligible(specialty, education)) hint() else null

    fun hint() = tr(
        "Don't write ‘Dr.’ before your name — your profession is shown automatically",
        "নামের আগে ‘ডা.’ লিখবেন না — পেশা নিজে থেকেই দেখানো হবে",
    )

    fun fixInProfile() = tr("Change the name in Edit profile first", "আগে প্রোফাইল এডিটে নাম ঠিক করুন")

    /** What a practitioner of a non-allopathic system is called. */
    fun practitionerName(specialty: String?): String? = when (specialty) {
        "ayurveda" -> tr("Ayurvedic practitioner", "আ\u09AF\u09BCুর্বেদিক চিকিৎসক")
        "unani" -> tr("Unani practitioner", "ইউনানি চিকিৎসক")
        "homeopathy" -> tr("Homeopathic practitioner", "হোমিওপ্যাথিক চিকিৎসক")
        else -> null
    }

    /**
     * A saved council label wins, shown in English when one is given; otherwise, with the
     * guard on, the practitioner name for the system of medicine.
     */
    fun practitionerLabel(type: String?, specialty: String?, council: String? = null, councilEn: String? = null): String? =
        when {
            type != "doctor" -> null
            // A council equal to the literal checked here is treated as no council and falls
            // through.
            !council.isNullOrBlank() && council != "ডাক্তার" ->
                tr(councilEn?.takeIf { it.isNotBlank() } ?: council, council)
            // With the guard off there is no label, so professionLabel falls back to the badge
            // label.
            !on() -> null
            else -> practitionerName(specialty)
        }

    /** The profession name, falling back to the badge label of the type. */
    fun professionLabel(type: String, specialty: String?, council: String? = null, councilEn: String? = null): String =
        practitionerLabel(type, specialty, council, councilEn) ?: Badges.label(type)

    fun homeTabAll() = tr("Doctors & practitioners at home", "বাসা\u09AF\u09BC ডাক্তার ও চিকিৎসক")
    fun tabAll() = tr("Doctors & practitioners", "ডাক্তার ও চিকিৎসক")
}
