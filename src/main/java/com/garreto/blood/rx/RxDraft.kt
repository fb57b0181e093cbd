/*
 * Saves a prescription screen's draft as a JSONObject and reads it back in parts. json builds the
 * draft only when something was entered or changed against the base target. base, notesBack, meds,
 * map, exercises and s read the parts of a saved draft back, and again overwrites a saved draft's
 * plan fields with those of an earlier prescription. The saved "target" object is a snapshot of
 * the patient when the draft began, so later reads can tell what the user changed from what
 * changed in the patient's record meanwhile.
 */
package com.garreto.blood.rx

import com.garreto.blood.doctor.strings
import org.json.JSONArray
import org.json.JSONObject

object RxDraft {

    /**
     * Cap, in characters, on the allergy text that mergeAllergy joins from two non-empty sides.
     */
    const val ALLERGY_MAX = 200
    /**
     * Patient fields are taken from the draft only for a restored target that has a saved
     * snapshot. A non-blank current name is kept over the saved one. A saved -1 age reads back as
     * null, and the result is marked not restored.
     */
    fun base(target: RxTarget, saved: JSONObject?): RxTarget {
        val st = saved?.optJSONObject("target")
        if (!target.restored || st == null) return target
        return target.copy(
            name = target.name.ifBlank { st.optString("name") },
            age = st.optInt("age", -1).takeIf { it >= 0 },
            gender = st.optString("gender"),
            ageMonths = st.optInt("ageMonths", -1).takeIf { it >= 0 },
            allergy = st.optString("allergy"),
            pregnant = st.optBoolean("pregnant"),
            restored = false
        )
    }

    /**
     * Null age and ageMonths are written as -1, which base turns back into null through takeIf {
     * it >= 0 }.
     */
    private fun targetJson(t: RxTarget): JSONObject {
        return JSONObject().put("name", t.name)
            .put("age", t.age ?: -1).put("ageMonths", t.ageMonths ?: -1)
            .put("gender", t.gender).put("allergy", t.allergy)
            .put("pregnant", t.pregnant).put("notesKnown", t.notesKnown)
    }

    fun json(
        base: RxTarget, startAge: Pair<String, Boolean>,
        name: String, age: String, ageIsMonths: Boolean, gender: String,
        weight: String, allergy: String, pregnant: Boolean, notesTouched: Boolean,
        complaints: String, findings: Map<String, String>, diagnosis: String,
        meds: List<RxMed>, tests: List<String>, testPlace: String, testPlaceId: String?,
        advice: String, followDays: Int, followNote: String, chamber: Int,
        exercises: List<RxExercise> = emptyList(),
        restore: String? = null,
        againAt: Long? = null
    ): JSONObject? {
        // A non-zero followDays counts as content, just like any non-blank text field.
        val hasContent = meds.isNotEmpty() || tests.isNotEmpty() ||
                findings.values.any { it.isNotBlank() } ||
                followDays != 0 || exercises.isNotEmpty() ||
                listOf(weight, complaints, diagnosis, testPlace, advice, followNote)
                    .any { it.isNotBlank() }
        // startAge holds the age text and months flag the screen began with, and any difference
        // from them counts as an edit.
        val notesSame = ageIsMonths == startAge.second && age == startAge.first
        val dirty = name != base.name || gender != base.gender ||
                !notesSame || notesTouched
        // When the user entered nothing and left name, gender and age as they were, no draft
        // object is produced.
        if (!hasContent && !dirty) return null
        // "target" always holds the unedited base. The user's own edits to identity fields go
        // under separate keys further down.
        val j = JSONObject().put("target", targetJson(base)).put("weight", weight)
            .put("complaints", complaints).put("findings", JSONObject(findings))
            .put("diagnosis", diagnosis)
            .put("meds", JSONArray(meds.map { it.toJson() }))
            .put("tests", JSONArray(tests)).put("testPlace", testPlace)
            .put("testPlaceId", testPlaceId ?: "").put("advice", advice)
            .put("followDays", followDays).put("followNote", followNote).put("chamber", chamber)
        if (exercises.isNotEmpty()) j.put("exercises", JSONArray(exercises.map { it.toDraft() }))
        if (restore != null) j.put("", restore)
        // when repeating an earlier rx, remember when that one was made
        if (againAt != null) j.put("againAt", againAt)
        // These keys appear only on a change, so a missing key means unchanged, and s() returns
        // null for it.
        if (name != base.name) j.put("name", name)
        if (!notesSame) j.put("age", age).put("inMonths", ageIsMonths)
        if (gender != base.gender) j.put("gender", gender)
        // Allergy and pregnancy are stored only together with the notesTouched flag, which
        // notesBack requires.
        if (notesTouched) {
            j.put("allergy", allergy).put("pregnant", pregnant).put("notesTouched", true)
        }
        return j
    }

    // Medicines saved in a draft.
    fun meds(saved: JSONObject?): List<RxMed> =
        saved?.optJSONArray("meds")?.let { a ->
            (0 until a.length()).mapNotNull { a.optJSONObject(it) }.map { RxMed.parse(it) }
        } ?: emptyList()

    // Whether the saved draft has any plan part written.
    fun hasParts(saved: JSONObject?): Boolean {
        saved ?: return false
        return !RxTplBody.of(meds(saved), saved.optJSONArray("tests").strings(),
            saved.optString("advice"), RxDiet.parse(saved.optJSONObject("diet")),
            exercises(saved)).isEmpty
    }

    // The value under the key, or null when the key is missing.
    fun s(saved: JSONObject?, key: String): String? =
        saved?.takeIf { it.has(key) }?.optString(key)

    // Allergy and pregnancy from the notes screen, if the user touched them.
    // When the patient's notes changed meanwhile, the allergies are merged and
    // pregnancy stays on if either side has it on.
    fun notesBack(target: RxTarget, saved: JSONObject?): Pair<String, Boolean>? {
        // For a restored target, the draft's values win outright. Otherwise a field whose snapshot
        // still equals the current record keeps the user's value. Example allergy: snapshot
        // "penicillin", record now "penicillin, sulfa", user "penicillin, dust", which merges to
        // "penicillin, sulfa, penicillin, dust".
        if (saved == null || !saved.optBoolean("notesTouched")) return null
        var allergy = saved.optString("allergy")
        var pregnant = saved.optBoolean("pregnant")
        if (target.restored) return allergy to pregnant
        val st = saved.optJSONObject("target")
        val prioAllergy = st?.has("allergy") == true &&
                st.optString("allergy").trim() == target.allergy.trim()
        val prioPreg = st?.has("pregnant") == true &&
                st.optBoolean("pregnant") == target.pregnant
        if (!prioAllergy) allergy = mergeAllergy(target.allergy, allergy)
        pregnant =
            if (prioPreg) pregnant
            else pregnant || target.pregnant // either side on keeps it on
        return allergy to pregnant
    }

    // Findings saved as key to text.
    fun map(saved: JSONObject?): Map<String, String> {
        if (saved == null) return emptyMap()
        // Every key of the object is copied, with each value read through optString.
        return buildMap { for (k in saved.keys()) put(k, saved.optString(k)) }
    }

    fun exercises(saved: JSONObject?): List<RxExercise> =
        RxExercise.list(saved?.optJSONArray("exercises"))

    fun again(saved: JSONObject?, draft: RxAgainDraft): JSONObject {
        // Copies the saved draft through a toString round trip, so the caller's object is left
        // unchanged.
        val j = saved?.let { JSONObject(it.toString()) } ?: JSONObject()
        j.remove("")
        return j.put("meds", JSONArray(draft.body.medicines.map { it.toJson() }))
            .put("tests", JSONArray(draft.body.tests))
            .put("advice", draft.body.advice)
            .put("diagnosis", draft.diagnosis)
            .put("testPlace", draft.testPlace)
            .put("testPlaceId", draft.testPlaceId ?: "")
            .put("followDays", draft.followUpDays)
            .put("followNote", draft.followUpNote)
            .put("exercises", JSONArray(draft.body.exercises.map { it.toDraft() }))
            .put("again", true)
            .put("againAt", draft.createdAt)
            .also { if (draft.body.diet != null) it.put("diet", draft.body.diet.toJson()) else it.remove("diet") }
    }

    // Context key: the appointment, else the patient, else new.
    fun ctx(t: RxTarget): String = when {
        // An appointment id takes precedence over a patient id.
        t.appointmentId != null -> "${t.appointmentId}"
        t.rxPatientId != null -> "${t.rxPatientId}"
        else -> "new"
    }

    fun strings(a: JSONArray?): List<String> =
        if (a == null) emptyList() else (0 until a.length()).map { a.optString(it) }

    /**
     * Either side blank yields the other side, trimmed. If one side contains the other, ignoring
     * case, the longer one is kept, e.g. "Penicillin" and "penicillin, sulfa" give "penicillin,
     * sulfa". Otherwise both are joined with a comma and cut to ALLERGY_MAX.
     */
    fun mergeAllergy(now: String, mine: String): String {
        val n = now.trim()
        val m = mine.trim()
        if (n.isEmpty()) return m
        if (m.isEmpty()) return n
        if (m.lowercase().contains(n.lowercase())) return m
        if (n.lowercase().contains(m.lowercase())) return n
        return "$n, $m".take(ALLERGY_MAX)
    }
}
