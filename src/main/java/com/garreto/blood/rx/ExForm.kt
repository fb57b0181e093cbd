package com.garreto.blood.rx

import com.garreto.blood.core.num

/**
 * One row of the exercise form — kept as typed text so a half-finished edit can sit in an input.
 * Only a NON-BLANK value is range-checked, so an empty field always means "unspecified".
 */
data class ExForm(
    val name: String = "", val reps: String = "", val sets: String = "",
    val perDay: String = "", val note: String = "",
    val photoId: String? = null, val thumb: String? = null,
    val open: Boolean = true,
) {
    /** The field's trimmed digits as an Int, or null when they don't parse. */
    private fun parseCount(s: String): Int? = RxDose.asciiDigits(s.trim()).toIntOrNull()

    /** Blank, or a whole number in [1, max] — the bound gate shared by all three controls. */
    private fun isWithinLimit(s: String, max: Int) = s.isBlank() || (parseCount(s)?.let { it in 1..max } == true)
    /**
     * Caps are reps 999, sets 50, per day 20. Sets "0" or "51" fails and blank passes.
     */
    val repsOk get() = isWithinLimit(reps, 999)
    val setsOk get() = isWithinLimit(sets, 50)
    val perDayOk get() = isWithinLimit(perDay, 20)
    /** True once the user has typed into any field or attached a photo. */
    val started get() = name.isNotBlank() || reps.isNotBlank() || sets.isNotBlank() || perDay.isNotBlank() || note.isNotBlank() || photoId != null

    /** The row as an exercise: trimmed, length-capped text and positive counts (or null). */
    fun toExercise() = RxExercise(
        name.trim().take(80),
        parseCount(reps)?.takeIf { it > 0 },
        parseCount(sets)?.takeIf { it > 0 },
        parseCount(perDay)?.takeIf { it > 0 },
        note.trim().take(200),
        photoId,
        thumb,
    )

    companion object {
        // Inverse of toExercise: null counts become blank fields, and loaded rows start collapsed
        // unless open is passed.
        fun of(e: RxExercise, open: Boolean = false) = ExForm(e.name, e.reps?.let(::num) ?: "", e.sets?.let(::num) ?: "", e.perDay?.let(::num) ?: "", e.note, e.photoId, e.thumb, open)

        /**
         * The first problem across the touched rows, or null when every one is saveable.
         */
        fun problem(rows: List<ExForm>): String? {
            // Untouched rows are skipped, so an empty spare row never blocks saving. A missing
            // name is reported before bad counts.
            for (r in rows.filter { it.started }) {
                if (r.name.isBlank()) return ExText.needName()
                if (!r.repsOk || !r.setsOk || !r.perDayOk) return ExText.check()
            }
            return null
        }
    }
}
