package com.garreto.blood.doctor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.garreto.blood.community.Badges
import com.garreto.blood.core.Features
import com.garreto.blood.core.data.Catalog
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.appointment.CHAMBER_TYPES
import com.garreto.blood.doctor.appointment.HOME_PROVIDER_TYPES
import com.garreto.blood.doctor.appointment.PROVIDER_TYPES
import com.garreto.blood.rx.Rx
import org.json.JSONObject

/**
 * Practice-system layer: turns feature flags into behaviour for practitioners. Until `practice_systems` is on,
 * every clinician counts as allopathic.
 */
object Practice {
    /**
     * Flag keys passed to on(). They are distinct from the type codes PHYSIO_TYPE and PSYCH_TYPE.
     */
    const val SYSTEMS = "practice_systems"
    const val PHYSIO = "pro_physio"
    const val PSYCH = "pro_psychologist"
    const val ALLOPATHY = "allopathy"
    const val NUTRITIONIST_TYPE = "nutritionist"

    /** Display names of the feature switches. */
    val NAMES = linkedMapOf(
        SYSTEMS to "চিকিৎসা পদ্ধতি",
        PHYSIO to "ফিজিওথেরাপিস্ট",
        PSYCH to "সাইকোলজিস্ট / কাউন্সেলর",
    )

    /** The systems a practitioner may pick. */
    val SYSTEM_LIST = listOf("allopathy", "homeopathy", "unani", "ayurveda")
    /**
     * These are type codes, not flag keys. onlineCapable, writesRx and regLine match them whatever
     * the flags say.
     */
    val NEW_TYPES = listOf("physio", "psychologist")            // professional types beyond doctor / nutritionist
    // Default specialty lists; the Catalog "specialty" group overrides them per type.
    val ALT_SPECIALTIES = listOf("alt_general", "alt_skin_hair", "alt_women", "alt_child", "alt_joint_pain", "alt_digestive", "alt_allergy")
    val PHYSIO_SPECIALTIES = listOf("physio_back_neck", "physio_sports", "physio_stroke", "physio_pediatric", "physio_post_surgery")
    val PSYCH_SPECIALTIES = listOf("psy_depression_anxiety", "psy_child", "psy_couple_family", "psy_addiction", "psy_trauma")
    /**
     * Same codes that homeServiceLabel maps.
     */
    val PHYSIO_HOME = listOf("physio_home_exercise", "physio_home_stroke", "physio_home_post_op", "physio_home_elderly", "physio_home_pain")

    /**
     * Test override for the flags. null = real remote flags. Checked before the remote value.
     */
    var testKeys: Map<String, Boolean>? = null

    /** On = the remote flag, unless a test override pins it. What every gate calls. */
    fun on(key: String): Boolean = testKeys?.get(key) ?: Features.on(key)

    /** Composable form of [on]: follows the live remote flags, unless a test override pins it. */
    @Composable
    fun rememberOn(key: String): Boolean {
        // Reading the collected state makes the caller recompose when flags change. A key absent
        // from the map reads as off.
        val keys by Features.keys.collectAsState()
        return testKeys?.get(key) ?: (keys[key] == true)
    }

    /** The extra professional types whose switches are on. */
    fun newTypes(): List<String> = listOfNotNull(if (on(PHYSIO)) PHYSIO_TYPE else null, if (on(PSYCH)) PSYCH_TYPE else null)

    /** Whether online consults can be held for this type: doctors and the extra professional types. */
    fun onlineCapable(type: String): Boolean = type == "doctor" || type in NEW_TYPES

    /** Chamber types: the appointment ones plus the enabled professional types. */
    fun chamberTypes(): List<String> = CHAMBER_TYPES + newTypes()

    /**
     * Appointment provider types plus the extra professional types whose switches are on.
     */
    fun providerTypes(): List<String> = PROVIDER_TYPES + newTypes()

    /** Provider types for home visits, plus physios once their switch is on. */
    fun homeTypes(): List<String> = HOME_PROVIDER_TYPES + listOfNotNull(if (on(PHYSIO)) "physio" else null)

    /**
     * Null for any code not listed, including specialty codes.
     */
    fun homeServiceLabel(code: String): String? = when (code) {
        "physio_home_exercise" -> tr("Exercise therapy at home", "বাসায় ব্যায়াম থেরাপি")
        "physio_home_stroke" -> tr("Stroke or paralysis", "স্ট্রোক বা প্যারালাইসিস")
        "physio_home_post_op" -> tr("After surgery", "অপারেশনের পরে")
        "physio_home_elderly" -> tr("Elderly mobility", "বয়স্কদের চলাফেরা")
        "physio_home_pain" -> tr("Pain relief", "ব্যথা কমানো")
        else -> null
    }

    /**
     * Null for any code not listed, including the home-service codes.
     */
    fun specialtyLabel(code: String): String? = when (code) {
        "alt_general" -> tr("General", "সাধারণ")
        "alt_skin_hair" -> tr("Skin & hair", "চর্ম ও চুল")
        "alt_women" -> tr("Women's health", "নারী স্বাস্থ্য")
        "alt_child" -> tr("Child health", "শিশু স্বাস্থ্য")
        "alt_joint_pain" -> tr("Joint & back pain", "জয়েন্ট ও কোমর ব্যথা")
        "alt_digestive" -> tr("Digestive problems", "হজমের সমস্যা")
        "alt_allergy" -> tr("Allergy & breathing", "অ্যালার্জি ও শ্বাসকষ্ট")
        "physio_back_neck" -> tr("Back & neck pain", "কোমর ও ঘাড় ব্যথা")
        "physio_sports" -> tr("Sports injury", "খেলাধুলার আঘাত")
        "physio_stroke" -> tr("Stroke rehab", "স্ট্রোক পরবর্তী পুনর্বাসন")
        "physio_pediatric" -> tr("Child physiotherapy", "শিশুদের ফিজিওথেরাপি")
        "physio_post_surgery" -> tr("After surgery", "অপারেশন পরবর্তী")
        "psy_depression_anxiety" -> tr("Depression & anxiety", "বিষণ্ণতা ও উদ্বেগ")
        "psy_child" -> tr("Child & adolescent", "শিশু ও কিশোর")
        "psy_couple_family" -> tr("Couple & family", "দাম্পত্য ও পারিবারিক")
        "psy_addiction" -> tr("Addiction counselling", "মাদকাসক্তি কাউন্সেলিং")
        "psy_trauma" -> tr("Trauma", "ট্রমা")
        else -> null
    }

    /** All badges except expert, plus the enabled professions, then the expert mark. */
    fun badgeTypes(): List<String> = (Badges.ALL.filter { it != "expert" }) + newTypes() + "expert"

    /** A clinician's practice system: allopathy unless systems are on and a known system was chosen. */
    fun system(doctorSystem: String?): String =
        if (!on(SYSTEMS)) "allopathy" else doctorSystem?.takeIf { it in SYSTEM_LIST } ?: "allopathy"

    /**
     * Always false while the systems flag is off, because system() then returns "allopathy".
     */
    fun nonAllopathic(doctorSystem: String?): Boolean = system(doctorSystem) != "allopathy"

    /**
     * The system tag shown next to a prescriber's name — for doctors only, and only while practice systems are on.
     */
    fun nameTag(type: String, doctorSystem: String?): String? =
        if (type == "doctor" && on(SYSTEMS)) systemLabel(system(doctorSystem)) else null

    /** Label for the extra professional types; null for any other type. */
    fun proLabel(type: String): String? = when (type) {
        // Same text as the PHYSIO switch label, in English too.
        PHYSIO_TYPE -> tr("Physiotherapist", "ফিজিওথেরাপিস্ট")
        PSYCH_TYPE -> tr("Clinical psychologist / counsellor", "ক্লিনিক্যাল সাইকোলজিস্ট / কাউন্সেলর")
        else -> null
    }

    /** Short tab label for a provider type; other types use their badge label. */
    fun proTab(type: String) = when (type) {
        // Shorter than proLabel, for tabs.
        PHYSIO_TYPE -> tr("Physiotherapist", "ফিজিওথেরাপিস্ট")
        PSYCH_TYPE -> tr("Psychologist", "সাইকোলজিস্ট")
        else -> Badges.label(type)
    }

    /**
     * Same wording as the PSYCH notice in RxRules.of.
     */
    fun psychiatristNote(): String =
        tr("If medicine is needed, see a psychiatrist (allopathic doctor)", "ওষুধের প্রয়োজনে সাইকিয়াট্রিস্ট (এলোপ্যাথি ডাক্তার) দেখান")

    /**
     * A const in an object, so it can be used in the `when` branches above its declaration.
     */
    const val PHYSIO_TYPE = "physio"

    /**
     * The tag shown over a prescription, read from the prescription's own fields.
     */
    fun rxHeaderTag(rx: Rx): String? {
        // A label from TitleGuard wins outright. A blank doctorType counts as "doctor" here but
        // not in the fallback below, where it gets the doctor name tag.
        TitleGuard.practitionerLabel(rx.doctorType.ifBlank { "doctor" }, rx.system, rx.typeLabel, rx.typeLabelEn)?.let { return it }
        return proLabel(rx.doctorType)
            ?: if (rx.doctorType == "nutritionist") tr("Nutritionist", "পুষ্টিবিদ") else nameTag("doctor", rx.system)
    }

    /**
     * Any other value, including "allopathy" and unknown strings, gets the Allopathy label.
     */
    fun systemLabel(system: String): String = when (system) {
        "homeopathy" -> tr("Homeopathy", "হোমিওপ্যাথি")
        "unani" -> tr("Unani", "ইউনানি")
        "ayurveda" -> tr("Ayurveda", "আয়ুর্বেদ")
        else -> tr("Allopathy", "এলোপ্যাথি")
    }

    /**
     * A const, so it can be used in the `when` branches above its declaration.
     */
    const val PSYCH_TYPE = "psychologist"

    /** How a prescription is laid out. */
    enum class RxMode { FULL, FREE, PHYSIO, PSYCH, DIET }

    /**
     * What a person's prescription may carry. Defaults are a full allopathic prescription.
     */
    data class RxRules(
        val medicines: Boolean = true,
        val freeText: Boolean = false,
        val drugCatalog: Boolean = true,
        val pharmacy: Boolean = true,
        val tests: Boolean = true,
        val section: String? = null,        // free-text heading
        val notice: String? = null,         // notice shown with the prescription
        val diet: Boolean = false,          // structured diet chart
        val exercises: Boolean = false,
    ) {
        /**
         * Order matters. A diet chart wins over everything. Without medicines, a non-null notice
         * is the only thing that tells PSYCH apart from PHYSIO, so that check has to come before
         * the plain `!medicines` case.
         */
        val mode: RxMode get() = when {
            diet -> RxMode.DIET
            !medicines && notice != null -> RxMode.PSYCH
            !medicines -> RxMode.PHYSIO
            freeText || !drugCatalog -> RxMode.FREE
            else -> RxMode.FULL
        }

        companion object {
            /**
             * Every mode maps to rules whose `mode` gives the same mode back; for example, PSYCH
             * gets a notice so it is not read as PHYSIO.
             */
            fun of(mode: RxMode): RxRules = when (mode) {
                RxMode.FULL -> RxRules()
                // FREE still allows medicines, but only as free text. There is no drug catalog or
                // pharmacy handoff.
                RxMode.FREE -> RxRules(medicines = true, freeText = true, drugCatalog = false, pharmacy = false, tests = true,
                    section = null, notice = null)
                RxMode.PHYSIO -> RxRules(medicines = false, drugCatalog = false, pharmacy = false, tests = false,
                    section = "পরামর্শ ও ব্যায়াম")
                // This notice keeps the rules in PSYCH mode. Dropping it would turn them into
                // PHYSIO. The text matches the Bangla half of psychiatristNote().
                RxMode.PSYCH -> RxRules(medicines = false, drugCatalog = false, pharmacy = false, tests = false,
                    section = "সেশন নোট ও পরামর্শ",
                    notice = "ওষুধের প্রয়োজনে সাইকিয়াট্রিস্ট (এলোপ্যাথি ডাক্তার) দেখান")
                // Sets diet, which makes `mode` report DIET before any other check.
                RxMode.DIET -> RxRules(medicines = false, drugCatalog = false, pharmacy = false, tests = false,
                    section = "ডায়েট চার্ট", diet = true)
            }

            /**
             * A null object gives null, not default rules. Missing keys take the same defaults as
             * the constructor. A blank or explicit JSON null heading or notice becomes null, so it
             * cannot change the mode.
             */
            fun parse(o: JSONObject?): RxRules? = o?.let {
                RxRules(
                    medicines = it.optBoolean("medicines", true),
                    freeText = it.optBoolean("freeText", false),
                    drugCatalog = it.optBoolean("drugCatalog", true),
                    pharmacy = it.optBoolean("pharmacy", true),
                    tests = it.optBoolean("tests", true),
                    section = it.optString("section").takeIf { s -> s.isNotBlank() && !it.isNull("section") },
                    notice = it.optString("notice").takeIf { s -> s.isNotBlank() && !it.isNull("notice") },
                    diet = it.optBoolean("diet", false),
                    exercises = it.optBoolean("exercises", false),
                )
            }
        }
    }

    /** Pharmacy handoff only for a full prescription whose pharmacy flag is on. */
    fun pharmacyOk(rx: Rx): Boolean = (rx.pharmacy ?: rx.rules?.pharmacy ?: true) && rxMode(rx) == RxMode.FULL

    /**
     * How the prescription is shown. A diet chart or the rules snapshot decides; without a snapshot it falls back
     * to the prescriber's type and system.
     */
    fun rxMode(rx: Rx): RxMode =
        if (rx.diet != null) RxMode.DIET
        else rx.rules?.mode ?: rxMode(rx.doctorType.ifBlank { "doctor" }, rx.system)
            .let { if (it == RxMode.FULL && rx.freeText) RxMode.FREE else it }

    /**
     * FULL and FREE share the same title.
     */
    fun rxTitle(mode: RxMode): String = when (mode) {
        RxMode.DIET -> tr("Diet chart", "ডায়েট চার্ট")
        RxMode.PHYSIO -> tr("Advice & exercises", "পরামর্শ ও ব্যায়াম")
        RxMode.PSYCH -> tr("Session notes & advice", "সেশন নোট ও পরামর্শ")
        else -> tr("Prescription", "প্রেসক্রিপশন")
    }

    /**
     * Fallback when there is no rules snapshot. Any unlisted type, including blank, is judged by
     * its practice system alone.
     */
    fun rxMode(type: String, doctorSystem: String?): RxMode = when (type) {
        "nutritionist" -> RxMode.DIET
        // Goes with RxRules.of(PHYSIO).
        PHYSIO_TYPE -> RxMode.PHYSIO
        PSYCH_TYPE -> RxMode.PSYCH
        else -> if (nonAllopathic(doctorSystem)) RxMode.FREE else RxMode.FULL
    }

    /**
     * Null for allopathic doctors, nutritionists and any other type. A Catalog list, when present,
     * replaces the defaults. Homeopathy, for example, is looked up under "doctor_homeopathy".
     */
    fun specialties(type: String, doctorSystem: String?): List<String>? =
        if (type == PHYSIO_TYPE) Catalog.visible("specialty", "physio") ?: PHYSIO_SPECIALTIES
        else if (type == PSYCH_TYPE) Catalog.visible("specialty", "psychologist") ?: PSYCH_SPECIALTIES
        else if (type == "doctor" && nonAllopathic(doctorSystem)) Catalog.visible("specialty", "doctor_${system(doctorSystem)}") ?: ALT_SPECIALTIES else null

    /** The registration line: body and number. Empty when there is no number. */
    fun regLine(type: String, doctorSystem: String?, regNo: String): String {
        // With no number, return an empty line at once, so no body name is shown without a number.
        if (regNo.isBlank()) return ""
        // For example, a homeopathy doctor with number 123 gets "Bangladesh Homeopathic Board
        // 123".
        if (type == "doctor" && nonAllopathic(doctorSystem)) return "${body(system(doctorSystem))} $regNo"
        // The extra professional types get a generic prefix. Every other type, nutritionist
        // included, is labelled BMDC.
        return if (type in NEW_TYPES) "${tr("Reg.: ", "নিবন্ধন: ")}$regNo" else "BMDC $regNo"
    }

    /** Hint shown under the registration field. */
    fun regHint(type: String, system: String): String? = when (type) {
        // The raw system is passed on here. An unknown value reaches body() and degreeHint() and
        // gets their allopathic fallbacks.
        PSYCH_TYPE -> tr(
            "Degree: MS / MPhil in clinical or counselling psychology. Bangladesh Clinical Psychology Society membership, if you have one.",
            "ডিগ্রি: ক্লিনিক্যাল বা কাউন্সেলিং সাইকোলজিতে MS / MPhil। বাংলাদেশ ক্লিনিক্যাল সাইকোলজি সোসাইটির সদস্য হলে নম্বর দিন।"
        )
        PHYSIO_TYPE -> tr(
            "Degree: BPT / MPT. Professional body membership number, if you have one.",
            "ডিগ্রি: BPT / MPT। পেশাজীবী সংগঠনের সদস্য নম্বর থাকলে দিন।"
        )
        "doctor" -> if (on(SYSTEMS))
            "${tr("Registration: ", "নিবন্ধন: ")}${body(system)} · ${tr("Degree: ", "ডিগ্রি: ")}${degreeHint(system)}"
        else null
        else -> null
    }

    /** Placeholder for the registration number field. */
    fun regPlaceholder(type: String, system: String): String = when (type) {
        // `this.` points at the member function, because the parameter has the same name. An
        // unknown or disabled system falls back to the BMDC sample.
        PHYSIO_TYPE, PSYCH_TYPE -> tr("Membership no. (if any)", "সদস্য নম্বর (থাকলে)")
        "doctor" -> when (this.system(system)) {
            "homeopathy", "unani", "ayurveda" -> tr("Board reg. no.", "বোর্ডের নিবন্ধন নম্বর")
            else -> "BMDC A-12345"
        }
        else -> ""
    }

    /**
     * The registering body for a system: BMDC for allopathy, the matching board otherwise.
     */
    fun body(system: String): String = when (system) {
        "homeopathy" -> tr("Bangladesh Homeopathic Board", "বাংলাদেশ হোমিওপ্যাথিক বোর্ড")
        "unani", "ayurveda" -> tr("Bangladesh Unani & Ayurvedic Board", "বাংলাদেশ ইউনানি ও আয়ুর্বেদিক বোর্ড")
        else -> "BMDC"
    }

    /**
     * Example degrees for the degree field.
     */
    fun degreePlaceholder(type: String, doctorSystem: String?): String = when (type) {
        "physio" -> tr("e.g. BPT, MPT", "যেমন: BPT, MPT")
        "psychologist" -> tr("e.g. MS, MPhil (Clinical Psychology)", "যেমন: MS, MPhil (Clinical Psychology)")
        "doctor" -> if (nonAllopathic(doctorSystem))
            "${tr("e.g. ", "যেমন: ")}${degreeHint(system(doctorSystem))}"
        else tr("e.g. MBBS, FCPS (Medicine)", "যেমন: MBBS, FCPS (Medicine)")
        else -> tr("e.g. MBBS, FCPS (Medicine)", "যেমন: MBBS, FCPS (Medicine)")
    }

    /**
     * Any other system gets allopathic degrees.
     */
    fun degreeHint(system: String): String = when (system) {
        "homeopathy" -> "DHMS / BHMS"
        "unani" -> "DUMS / BUMS"
        "ayurveda" -> "DAMS / BAMS"
        else -> "MBBS / BDS"
    }

    /**
     * Explains what happens after the registering body is changed.
     */
    fun reverifyText(): String = tr(
        "An admin will check your badge again with the new registering body. Until then you are not in the lists (booked appointments stay). After approval your specialties are cleared — choose them again and save your chambers.",
        "নতুন নিবন্ধনকারী প্রতিষ্ঠান দিয়ে অ্যাডমিন আবার ব্যাজ যাচাই করবেন। ততদিন তালিকায় থাকবেন না (নেওয়া অ্যাপয়েন্টমেন্ট থাকবে)। অনুমোদনের পর বিশেষজ্ঞতা মুছে যাবে — আবার বেছে চেম্বার সেভ করবেন।"
    )

    /**
     * Ignores the professional-type switches; only the type code counts.
     */
    fun writesRx(type: String): Boolean = type == "doctor" || type in NEW_TYPES
    /**
     * Nutritionists write diet charts only while the "diet_chart" flag is on.
     */
    fun writesDiet(type: String): Boolean = type == "nutritionist" && on("diet_chart")
}
