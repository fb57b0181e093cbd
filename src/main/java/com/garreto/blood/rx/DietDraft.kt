package com.garreto.blood.rx

import org.json.JSONObject

/**
 * Saved diet-chart draft: serialises the written parts to JSON
 * and restores them again.
 */
object DietDraft {

    /** Serialise a diet draft; null when the diet has nothing
     *  written. */
    fun json(
        parts: Map<String, String>,
        chamberId: Int,
        tpl: String?,
        againAt: Long? = null,
    ): JSONObject? {
        val diet = RxDiet.of(parts)
        // An empty diet yields no draft, so callers store nothing rather than a blank chart.
        if (diet.written.isEmpty()) return null
        val j = JSONObject()
            .put("diet", diet.toJson())
            .put("chamber", chamberId)
        // The key is left out when null, not stored as a null value.
        tpl?.let { j.put("tpl", it) }
        // Optional follow-up date.
        againAt?.let { j.put("againAt", it) }
        return j
    }

    /** Restore the parts from a saved draft (null/absent → all
     *  parts blank). Missing keys come back blank. */
    fun parts(state: JSONObject?): Map<String, String> {
        val diet = state?.optJSONObject("diet")
        // Every key in RxDiet.PARTS is present in the result; keys outside it are ignored.
        return RxDiet.PARTS.associateWith { key ->
            diet?.optString(key) ?: ""
        }
    }
}
