/*
 * Holds one prescribed medicine and turns it into display text and JSON. title and howTo build
 * labels from the fields, while toJson writes seven keys that parse reads back; toFreeJson writes
 * only four of them.
 */
package com.garreto.blood.rx

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.str

import org.json.JSONObject

data class RxMed(
    val name: String, val form: String = "", val strength: String = "",
    val dose: String = "", val timing: String = "",
    val days: Int = 0, val note: String = ""
) {
    /**
     * Strength is added after the join, so name "Napa" with strength "500 mg" ends in "Napa (500
     * mg)"; a blank form short name is dropped first.
     */
    val title get() = listOf(RxText.formShort(form), name).filter { it.isNotBlank() }
        .joinToString(" ") + if (strength.isNotBlank()) " ($strength)" else ""

    /** Dose, timing and duration joined into one line, skipping blank parts. */
    val howTo get() = listOf(num(dose), RxText.timing(timing), if (days > 0) tr("$days days", "${num(days)} দিন") else tr("Continue", "চলবে"))
        .filter { it.isNotBlank() }.joinToString(" · ")

    fun toJson(): JSONObject = JSONObject()
        .put("name", name).put("form", form).put("strength", strength)
        .put("dose", dose).put("timing", timing).put("days", days).put("note", note)

    /** Reduced shape with only name, dose, days and note. */
    fun toFreeJson(): JSONObject = JSONObject()
        .put("name", name).put("dose", dose).put("days", days).put("note", note)

    companion object {
        // optInt turns a missing or non-numeric days value into 0, which howTo shows as
        // continuing.
        fun parse(o: JSONObject) = RxMed(
            o.str("name"), o.str("form"), o.str("strength"),
            o.str("dose"), o.str("timing"), o.optInt("days"), o.str("note")
        )
    }
}
