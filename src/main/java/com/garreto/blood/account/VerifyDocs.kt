/*
 * Builds, for each kind of account, the list of DocSpec entries (a type key, a label, a note and a
 * required flag) that the user is asked to photograph. It can also report which required ones
 * still lack a photo and post the photos to the server. badge joins a role's professional list
 * from profession, which falls back to badgeOld, with identityDocs; lab, ambulance, bloodBank and
 * pharmacy return fixed lists for organisations. The photo map used by missing, upload and json is
 * keyed by DocSpec type, so its keys must match strings such as "cert" or "selfie". Every label
 * and note passes an English and a Bangla string to tr.
 */
package com.garreto.blood.account

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Practice
import org.json.JSONObject

/** Which verification documents each kind of account has to show, with
 *  labels and notes in both languages. */
object VerifyDocs {

    /**
     * The documents for one account: its professional documents plus, for
     * the roles that need it, the identity documents.
     */
    fun badge(type: String, practice: String? = null): List<DocSpec> =
        profession(type, practice) + identityDocs(type)

    /** The professional documents for a role and, for a doctor, their practice. */
    private fun profession(type: String, practice: String?): List<DocSpec> {
        // A doctor whose practice is null or "allopathy" gets badgeOld's doctor list, where the
        // certificate is optional. Any other practice string gets a required certificate labelled
        // from Practice.body(practice). Any type other than doctor, physio or psychologist drops
        // through to badgeOld.
        return when (type) {
            "doctor" -> if (practice == null || practice == "allopathy") badgeOld(type)
            else listOf(
                DocSpec("cert", "${Practice.body(practice)}" + tr(" registration certificate", "-এর নিবন্ধন সনদ"),
                    tr("Number and name readable", "নম্বর আর নাম পড়া যায়"), true),
                DocSpec("idcard", tr("Workplace ID card", "কর্মস্থলের পরিচয়পত্র"),
                    tr("If you have it", "থাকলে দিন"), false))
            "physio" -> listOf(
                DocSpec("cert", tr("Degree certificate (BPT / MPT)", "ডিগ্রির সনদ (BPT / MPT)"),
                    tr("Name and institution readable", "নাম আর প্রতিষ্ঠান পড়া যায়"), true),
                DocSpec("member", tr("Professional body membership", "পেশাজীবী সংগঠনের সদস্যপত্র"),
                    tr("If you have it", "থাকলে দিন"), false),
                DocSpec("idcard", tr("Workplace ID card", "কর্মস্থলের পরিচয়পত্র"),
                    tr("If you have it", "থাকলে দিন"), false))
            "psychologist" -> listOf(
                DocSpec("cert", tr("Degree certificate (MS / MPhil in clinical or counselling psychology)",
                                   "ডিগ্রির সনদ (ক্লিনিক্যাল বা কাউন্সেলিং সাইকোলজিতে MS / MPhil)"),
                    tr("Name and institution readable", "নাম আর প্রতিষ্ঠান পড়া যায়"), true),
                DocSpec("member", tr("Bangladesh Clinical Psychology Society membership",
                                    "বাংলাদেশ ক্লিনিক্যাল সাইকোলজি সোসাইটির সদস্যপত্র"),
                    tr("If you have it", "থাকলে দিন"), false),
                DocSpec("idcard", tr("Workplace ID card", "কর্মস্থলের পরিচয়পত্র"),
                    tr("If you have it", "থাকলে দিন"), false))
            else -> badgeOld(type)
        }
    }

    /**
     * Only the nurse and fallback branches mark the certificate required; the doctor certificate
     * here is optional. Any unrecognised type string, including a typo, gets the generic required
     * certificate list. Each branch ends with the optional workplace ID card.
     */
    private fun badgeOld(type: String): List<DocSpec> = when (type) {
        "doctor" -> listOf(
            DocSpec("cert", tr("BMDC registration certificate", "BMDC নিবন্ধন সনদ"),
                tr("Optional — the number is checked online", "থাকলে দিন — নম্বর অনলাইনে মিলিয়ে দেখা হয়"), false),
            DocSpec("idcard", tr("Workplace ID card", "কর্মস্থলের পরিচয়পত্র"),
                tr("If you have it", "থাকলে দিন"), false))
        "nurse" -> listOf(
            DocSpec("cert", tr("BNMC registration certificate", "নার্সিং ও মিডওয়াইফারি কাউন্সিলের (BNMC) নিবন্ধন সনদ"),
                tr("Number and name readable", "নম্বর আর নাম পড়া যায়"), true),
            DocSpec("idcard", tr("Workplace ID card", "কর্মস্থলের পরিচয়পত্র"),
                tr("If you have it", "থাকলে দিন"), false))
        else -> listOf(
            DocSpec("cert", tr("Certificate or degree", "পেশার সনদ বা ডিগ্রির কাগজ"),
                tr("Name and institution readable", "নাম আর প্রতিষ্ঠান পড়া যায়"), true),
            DocSpec("idcard", tr("Workplace ID card", "কর্মস্থলের পরিচয়পত্র"),
                tr("If you have it", "থাকলে দিন"), false))
    }

    /** Identity documents, asked only of the roles in [IDENTITY_TYPES]. */
    fun identityDocs(type: String): List<DocSpec> = if (type in IDENTITY_TYPES) identityList() else emptyList()

    /**
     * Membership is an exact string match, so "psychologist", an unknown type or a misspelt role
     * gets no selfie. For example, badge("nurse") yields cert, idcard and selfie, while
     * badge("psychologist") yields only cert, member and idcard.
     */
    private val IDENTITY_TYPES = setOf("doctor", "nurse", "physio")

    /**
     * A single required entry, which badge appends after the professional documents.
     */
    private fun identityList(): List<DocSpec> = listOf(
        DocSpec("selfie", tr("Selfie holding your license", "লাইসেন্স হাতে নিজের ছবি"),
            tr("Your face and the license both clear", "মুখ আর লাইসেন্স দুটোই পরিষ্কার দেখা যায়"), true),
    )

    /** A diagnostic centre or clinic. */
    fun lab(): List<DocSpec> = listOf(
        DocSpec("license", tr("DGHS clinic/diagnostic licence", "স্বাস্থ্য অধিদপ্তরের ক্লিনিক/ডায়াগনস্টিক লাইসেন্স"),
            tr("Whole paper, number and expiry readable", "পুরো কাগজ, নম্বর আর মেয়াদ পড়া যায়"), true),
        DocSpec("trade", tr("Trade licence", "ট্রেড লাইসেন্স"),
            tr("Centre name, address and expiry readable", "সেন্টারের নাম, ঠিকানা আর মেয়াদ পড়া যায়"), true),
        DocSpec("front", tr("Centre front (with signboard)", "সেন্টারের সামনের ছবি (সাইনবোর্ডসহ)"),
            tr("Name readable", "নাম পড়া যায়"), true))

    /** An ambulance. */
    fun ambulance(): List<DocSpec> = listOf(
        DocSpec("reg", tr("Registration certificate or smart card", "রেজিস্ট্রেশন সনদ বা স্মার্ট কার্ড"),
            tr("BRTA paper — vehicle number and type readable", "BRTA-র কাগজ — গাড়ির নম্বর আর ধরন পরিষ্কার পড়া যায়"), true),
        DocSpec("fitness", tr("Fitness certificate", "ফিটনেস সনদ"),
            tr("Expiry date readable", "মেয়াদের তারিখ পড়া যায় এমন"), true),
        DocSpec("front", tr("Photo of the vehicle (with number plate)", "গাড়ির ছবি (নম্বর প্লেটসহ)"),
            tr("From front or back, plate readable", "সামনে বা পেছন থেকে, প্লেট পড়া যায়"), true),
        DocSpec("trade", tr("Trade licence", "ট্রেড লাইসেন্স"),
            tr("If it is a company or service", "প্রতিষ্ঠান হলে দিন"), false))

    /** A blood bank. The DGHS licence is required only for a private one. */
    fun bloodBank(kind: String): List<DocSpec> = listOf(
        DocSpec("front", tr("Photo of the blood bank (signboard or entrance)", "ব্লাড ব্যাংকের ছবি (সাইনবোর্ড বা প্রবেশপথ)"),
            tr("Name readable", "নাম পড়া যায়"), true),
        DocSpec("license", tr("DGHS blood bank licence", "স্বাস্থ্য অধিদপ্তরের ব্লাড ব্যাংক লাইসেন্স"),
            tr("Needed for private blood banks", "বেসরকারি হলে লাগবে"), kind == "private"),
        DocSpec("authority", tr("Letter on the hospital's or organisation's pad", "হাসপাতাল বা সংগঠনের প্যাডে প্রত্যয়ন"),
            tr("For government hospitals or organisations", "সরকারি হাসপাতাল বা সংগঠন হলে দিন"), false))

    /** A pharmacy or drug store. */
    fun pharmacy(): List<DocSpec> = listOf(
        DocSpec("license", tr("Drug licence", "ড্রাগ লাইসেন্স"),
            tr("Whole paper, number and expiry readable", "পুরো কাগজ, নম্বর আর মেয়াদ পড়া যায়"), true),
        DocSpec("trade", tr("Trade licence", "ট্রেড লাইসেন্স"),
            tr("Shop name, address and expiry readable", "দোকানের নাম, ঠিকানা আর মেয়াদ পড়া যায়"), true),
        DocSpec("front", tr("Shop front (with signboard)", "দোকানের সামনের ছবি (সাইনবোর্ডসহ)"),
            tr("Shop name readable", "দোকানের নাম পড়া যায়"), true),
        DocSpec("pharmacist", tr("Pharmacist registration certificate", "ফার্মাসিস্টের নিবন্ধন সনদ"),
            tr("If you have it", "থাকলে দিন"), false))

    /** A prompt naming the required documents that still have no photo,
     *  or null when none are missing. */
    fun missing(specs: List<DocSpec>, photos: Map<String, String>): String? {
        // A spec counts as missing only when it is required and the map has no value for its type
        // or the value is blank. Optional documents never appear in the prompt, whatever the map
        // holds.
        val gaps = specs.filter { it.required && photos[it.type].isNullOrBlank() }
        // Null means nothing is missing, so a caller can treat any non-null result as the message
        // to show.
        if (gaps.isEmpty()) return null
        // Labels follow the order of specs. For example, a nurse with only an "idcard" photo gets
        // the prefix followed by the cert label, a comma, then the selfie label.
        return tr("Add photos of: ", "এই কাগজের ছবি দিন: ") + gaps.joinToString(", ") { it.label }
    }

    /** Sends the document photos of an account of the given kind to the server. */
    suspend fun upload(kind: String, id: String, photos: Map<String, String>) {
        // The request carries four fields: action, kind, id and docs. docs comes from json, so
        // blank photo values are left out.
        val body = JSONObject()
            .put("action", "verify_docs_upload")
            .put("kind", kind)
            .put("id", id)
            .put("docs", json(photos))
        // Whatever post returns is not read, so upload itself reports nothing back to its caller.
        ServerApi.post("/api/community", body)
    }

    /** The non-blank photo entries as a JSON object. */
    fun json(photos: Map<String, String>): JSONObject {
        // An empty map, or one with only blank values, produces an empty JSON object.
        val o = JSONObject()
        // Entries are copied in the map's iteration order, skipping values that are empty or
        // whitespace only.
        for ((k, v) in photos) if (v.isNotBlank()) o.put(k, v)
        return o
    }
}
