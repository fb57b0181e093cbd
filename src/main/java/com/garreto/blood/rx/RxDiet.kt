package com.garreto.blood.rx

import com.garreto.blood.core.tr
import com.garreto.blood.doctor.str
import org.json.JSONObject

/**
 * A diet advice: one text per part (see [PARTS]).
 * Persisted as JSON with every part, including empty ones.
 */
data class RxDiet(val parts: Map<String, String>) {

    /**
     * Never null: an absent key, or one not in PARTS, reads as "".
     */
    operator fun get(k: String) = parts[k].orEmpty()

    /** Parts actually written. */
    val written: List<String> get() = PARTS.filter { get(it).isNotBlank() }

    /**
     * Writes exactly the PARTS keys, trimmed; any other map keys are dropped.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        for (k in PARTS) put(k, this@RxDiet[k].trim())
    }

    /** The written parts' headings on one line, for a card. */
    fun summary(): String = written.joinToString(" · ") { label(it) }

    /** Copy with every part trimmed. */
    fun trimmed(): RxDiet = RxDiet(PARTS.associateWith { get(it).trim() })

    companion object {
        /** Translated part heading. */
        fun label(k: String) = when (k) {
            "morning" -> tr("Morning", "সকাল")
            "noon" -> tr("Noon", "দুপুর")
            "afternoon" -> tr("Afternoon", "বিকেল")
            "night" -> tr("Night", "রাত")
            "water" -> tr("Water", "পানি")
            "avoid" -> tr("Avoid", "যা খাবেন না")
            else -> tr("Note", "নোট")
        }

        /** Part keys, in order. */
        val PARTS = listOf("morning", "noon", "afternoon", "night", "avoid", "water", "note")

        /** Keeps whitespace; missing parts become empty. */
        fun of(parts: Map<String, String>) =
            RxDiet(PARTS.associateWith { parts[it].orEmpty() })

        /** Maximum length of one part. */
        const val PART_MAX = 1_000

        const val WATER_MAX = 100

        // Null for a null object or when every part is blank, so toJson of an all-blank diet
        // parses back as null, not as an empty diet.
        fun parse(o: JSONObject?): RxDiet? = o?.let {
            RxDiet(PARTS.associateWith { k -> o.str(k) }).takeIf { it.written.isNotEmpty() }
        }
    }
}
