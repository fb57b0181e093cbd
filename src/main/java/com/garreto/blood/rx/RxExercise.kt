package com.garreto.blood.rx

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.str
import org.json.JSONArray
import org.json.JSONObject

// One exercise inside a prescription. A number left out is omitted from the line.
data class RxExercise(
    val name: String,
    val reps: Int? = null,
    val sets: Int? = null,
    val perDay: Int? = null,
    val note: String = "",
    val photoId: String? = null,
    val thumb: String? = null
) {
    /**
     * Built only from reps, sets and perDay, in that order; empty when all three are null.
     */
    val line: String
        get() {
            val parts = listOfNotNull(
                reps?.let { tr("$it reps", "${num(it)} বার") },
                sets?.let { tr("$it sets", "${num(it)} সেট") },
                perDay?.let { tr("${it}× a day", "দিনে ${num(it)} বার") }
            )
            // For example, reps 10 and sets 3 give "10 reps · 3 sets" in English.
            return parts.joinToString(" · ")
        }

    // The draft form also carries the thumbnail, written as NULL when absent.
    fun toDraft(): JSONObject = toJson().put("thumb", thumb ?: JSONObject.NULL)

    // Missing numbers and photoId are written as NULL.
    fun toJson(): JSONObject = JSONObject()
        .put("name", name)
        .put("reps", reps ?: JSONObject.NULL)
        .put("sets", sets ?: JSONObject.NULL)
        .put("perDay", perDay ?: JSONObject.NULL)
        .put("note", note)
        .put("photoId", photoId ?: JSONObject.NULL)

    companion object {
        const val MAX = 20
        const val NAME_MAX = 80
        const val NOTE_MAX = 200

        // Skips non-object entries and exercises with a blank name.
        fun list(array: JSONArray?): List<RxExercise> {
            if (array == null) return emptyList()
            // Non-object entries are dropped before parsing, and blank names after it, so the
            // result may be shorter than the array.
            return (0 until array.length()).mapNotNull { array.optJSONObject(it) }.map { parse(it) }
                .filter { it.name.isNotBlank() }
        }

        // A number is kept only when it is positive.
        fun parse(o: JSONObject): RxExercise {
            // A missing key, an explicit null, zero or a negative value all give null; a
            // non-numeric value reads as 0 through optInt, so it is dropped too.
            fun got(key: String): Int? = if (o.has(key) && !o.isNull(key)) o.optInt(key).takeIf { it > 0 } else null
            return RxExercise(
                name = o.str("name"),
                reps = got("reps"),
                sets = got("sets"),
                perDay = got("perDay"),
                note = o.str("note"),
                photoId = o.str("photoId").ifBlank { null },
                thumb = o.str("thumb").ifBlank { null }
            )
        }
    }
}
