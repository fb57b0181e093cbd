/*
 * Turns one prescription JSON object into an immutable Rx record and derives display values from
 * it. The companion's parse reads the top-level object and its nested doctor, chamber, patient and
 * findings objects, then hands sub-structures to the parsers of RxMed, RxState, PharmacyNone,
 * RxDiet, RxExercise and Practice.RxRules. The record's getters compute their values from the
 * stored fields on every call, so they hold no state of their own.
 */
package com.garreto.blood.rx

import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.str
import com.garreto.blood.doctor.strings
import org.json.JSONArray
import org.json.JSONObject

/** Structured prescription (Rx), parsed from its JSON document. */
data class Rx(
    val id: String,
    val code: String,
    val status: String,
    val createdAt: Long,
    val doctorUid: String,
    val doctorName: String,
    val degrees: String,
    val regNo: String,
    val specialties: List<String>,
    val chamberName: String,
    val chamberAddress: String,
    val chamberPhone: String,
    val patientName: String,
    val patientAge: Int?,
    val patientGender: String,
    val complaints: String,
    val findings: Map<String, String>,   // only the non-blank findings are kept
    val diagnosis: String,
    val medicines: List<RxMed>,
    val tests: List<String>,
    val testPlace: String,
    val advice: String,
    val followUpDate: Long?,               // null when absent or not positive
    val followUpBookDate: Long?,           // null when absent or not positive
    val followUpNote: String,
    val chamberIndex: Int?,                // for which chamber this prescription is written
    val testPlaceId: String? = null,
    val system: String = "",
    val doctorType: String = "",
    val freeText: Boolean = false,
    val pharmacy: Boolean? = null,         // null = unset
    val rules: Practice.RxRules? = null,
    val typeLabel: String = "",
    val typeLabelEn: String = "",
    val state: RxState? = null,
    val pharmacyNone: List<PharmacyNone> = emptyList(),
    val patientAgeMonths: Int? = null,
    val patientWeightKg: Double? = null,
    val patientAllergy: String = "",
    val patientPregnant: Boolean = false,
    val claimedByCode: Boolean = false,
    val memberId: String? = null,
    val diet: RxDiet? = null,
    val exercises: List<RxExercise> = emptyList(),
) {
    // The comparison is exact and case-sensitive, so any other status, including a blank one,
    // counts as not cancelled.
    val cancelled get() = status == "cancelled"

    /** Pre-rendered patient line: "Name · Age · Gender · Weight" */
    val patientLine: String get() =
        listOfNotNull(patientName.ifBlank { null },
            RxText.ageLabel(patientAge, patientAgeMonths).ifBlank { null },
            RxText.gender(patientGender).ifBlank { null },
            patientWeightKg?.let { RxText.weight(it) })
            .joinToString(" · ")

    // The URL is built only from code, so a blank code still gives a URL, with nothing after the
    // final slash.
    val verifyUrl get() = "https://app.example/rx/$code"

    companion object {
        /**
         * Numeric fields that may be unset are checked with isNull before reading, because
         * org.json's optInt and optLong return 0 for a missing key. A missing age therefore
         * becomes null rather than 0. Follow-up dates also drop values that are not positive: a
         * followUpDate of 0 or -5 parses to null.
         */
        fun parse(o: JSONObject): Rx {
            // A missing doctor object is replaced with an empty one so the later lookups on d
            // still run. The chamber is not replaced, which is why its three fields use ?. and
            // orEmpty.
            val d = o.optJSONObject("doctor") ?: JSONObject()
            val ch = d.optJSONObject("chamber")
            // Patient and findings fall back to empty objects in the same way, so their lookups
            // need no null checks.
            val p = o.optJSONObject("patient") ?: JSONObject()
            val f = o.optJSONObject("findings") ?: JSONObject()
            // A missing medicines array gives an empty list. Any element that is not a JSON object
            // makes getJSONObject throw, and the whole parse fails.
            val meds = o.optJSONArray("medicines") ?: JSONArray()
            // Findings keep only the keys listed in RxText.FINDINGS, in that list's order, and
            // only those with non-blank text. For example, with FINDINGS of [bp, pulse] and input
            // {bp:"120/80", pulse:" "}, only bp is kept. pharmacy is tri-state: true or false when
            // the key holds a value, null when it is absent or JSON null. Blank testPlaceId and
            // memberId become null.
            return Rx(
                id = o.str("id"), code = o.str("code"), status = o.str("status"),
                createdAt = o.optLong("createdAt"),
                doctorUid = o.str("doctorUid"), doctorName = d.str("name"),
                degrees = d.str("degrees"), regNo = d.str("regNo"),
                specialties = d.optJSONArray("specialties").strings(),
                chamberName = ch?.str("name").orEmpty(),
                chamberAddress = ch?.str("address").orEmpty(),
                chamberPhone = ch?.str("phone").orEmpty(),
                patientName = p.str("name"),
                patientAge = if (p.isNull("age") || !p.has("age")) null else p.optInt("age"),
                patientGender = p.str("gender"),
                complaints = o.str("complaints"),
                findings = RxText.FINDINGS.mapNotNull { k ->
                    f.str(k).takeIf { it.isNotBlank() }?.let { k to it }
                }.toMap(),
                diagnosis = o.str("diagnosis"),
                medicines = (0 until meds.length()).map { RxMed.parse(meds.getJSONObject(it)) },
                tests = o.optJSONArray("tests").strings(),
                testPlace = o.str("testPlace"),
                advice = o.str("advice"),
                followUpDate = if (o.isNull("followUpDate")) null else o.optLong("followUpDate").takeIf { it > 0 },
                followUpBookDate = if (o.isNull("followUpBookDate")) null else o.optLong("followUpBookDate").takeIf { it > 0 },
                followUpNote = o.str("followUpNote"),
                chamberIndex = if (o.isNull("chamberIndex") || !o.has("chamberIndex")) null else o.optInt("chamberIndex"),
                testPlaceId = o.str("testPlaceId").ifBlank { null },
                system = d.str("system"),
                doctorType = o.str("doctorType").ifBlank { d.str("type") }, // falls back to the doctor's own type
                freeText = o.optBoolean("freeText"),
                pharmacy = if (o.has("pharmacy") && !o.isNull("pharmacy")) o.optBoolean("pharmacy") else null,
                rules = Practice.RxRules.parse(o.optJSONObject("rxRules")),
                typeLabel = d.str("typeLabel"), typeLabelEn = d.str("typeLabelEn"),
                state = RxState.parse(o.optJSONObject("state")),
                pharmacyNone = PharmacyNone.parse(o.optJSONArray("pharmacyNone")),
                patientAgeMonths = if (p.isNull("ageMonths") || !p.has("ageMonths")) null else p.optInt("ageMonths"),
                patientWeightKg = if (p.isNull("weightKg") || !p.has("weightKg")) null else p.optDouble("weightKg"),
                patientAllergy = p.str("allergy"),
                patientPregnant = p.optBoolean("pregnant"),
                claimedByCode = o.optBoolean("claimedByCode"),
                memberId = o.str("memberId").ifBlank { null },
                diet = RxDiet.parse(o.optJSONObject("diet")),
                exercises = RxExercise.list(o.optJSONArray("exercises")))
        }
    }
}
