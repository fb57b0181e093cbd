/*
 * Holds a prescription template's contents and moves them to and from JSON. `of` cleans raw input
 * first: it trims text, drops blank-named entries, dedupes tests and drops a diet with nothing
 * written; `parse` rebuilds from JSON, filtering only blank tests itself; `toJson` writes an
 * absent diet as JSON null.
 */
package com.garreto.blood.rx

import com.garreto.blood.doctor.str
import com.garreto.blood.doctor.strings
import org.json.JSONArray
import org.json.JSONObject

/** The prescription template body. */
data class RxTplBody(
    val medicines: List<RxMed> = emptyList(),
    val tests: List<String> = emptyList(),
    val advice: String = "",
    val diet: RxDiet? = null,
    val exercises: List<RxExercise> = emptyList(),
) {
    /**
     * A diet whose written value is null or empty counts as nothing, as does blank advice.
     */
    val isEmpty get() = medicines.isEmpty() && tests.isEmpty() && advice.isBlank() &&
        diet?.written.isNullOrEmpty() && exercises.isEmpty()

    /** [free] writes each medicine in its free form. */
    fun toJson(free: Boolean = false) = JSONObject()
        .put("medicines", JSONArray(medicines.map { if (free) it.toFreeJson() else it.toJson() }))
        .put("tests", JSONArray(tests))
        .put("advice", advice)
        .put("diet", diet?.toJson() ?: JSONObject.NULL)
        .put("exercises", JSONArray(exercises.map { it.toJson() }))

    companion object {
        // Trimming comes before distinct, so tests [" CBC ", "CBC", ""] become ["CBC"].
        fun of(medicines: List<RxMed> = emptyList(), tests: List<String> = emptyList(), advice: String = "", diet: RxDiet? = null, exercises: List<RxExercise> = emptyList()) = RxTplBody(
            medicines.filter { it.name.isNotBlank() },
            tests.map { it.trim() }.filter { it.isNotEmpty() }.distinct(),
            advice.trim(),
            diet?.trimmed()?.takeIf { it.written.isNotEmpty() },
            exercises.filter { it.name.isNotBlank() }.map { it.copy(name = it.name.trim(), note = it.note.trim()) })

        fun parse(o: JSONObject?): RxTplBody {
            if (o == null) return RxTplBody()
            val jms = o.optJSONArray("medicines")
            // Entries that are not objects are skipped, and a missing array gives no medicines.
            val medicines = (0 until (jms?.length() ?: 0)).mapNotNull { jms?.optJSONObject(it) }.map { RxMed.parse(it) }
            return RxTplBody(
                medicines,
                o.optJSONArray("tests").strings().filter { it.isNotBlank() },
                o.str("advice"),
                RxDiet.parse(o.optJSONObject("diet")),
                RxExercise.list(o.optJSONArray("exercises")),
            )
        }
    }
}
