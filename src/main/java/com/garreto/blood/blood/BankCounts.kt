package com.garreto.blood.blood

import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.work.latinDigits
import org.json.JSONObject

/**
 * Client-side rules for a blood bank's per-group counts and "running low"
 * marks, and the calls that save them.
 */
object BankCounts {

    /** Largest accepted count. */
    const val MAX_COUNT = 9999
    /** Largest accepted "running low" mark. */
    const val MAX_MARK = 999
    const val DEFAULT_MARK = 3    // mark assumed when none is set

    private suspend fun call(action: String, body: JSONObject): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    /**
     * Normalizes a typed count: Bengali digits are converted to Latin ones
     * and the text is trimmed. Returns null for empty, -1 for non-numeric or
     * out of range. Allows 0.
     */
    fun parse(text: String, max: Int = MAX_COUNT): Int? {
        val s = text.latinDigits().trim()
        if (s.isEmpty()) return null
        val n = s.toIntOrNull() ?: return -1
        // With the default max, "10000" gives -1 and "0" gives 0.
        return if (n < 0 || n > max) -1 else n
    }

    /** Strips a text down to digits (Bengali included) and caps the length. */
    fun clean(text: String, maxChars: Int = 4): String =
        text.filter { it in '0'..'9' || it in '০'..'৯' }.take(maxChars)

    /** The level a group's count implies, given its "running low" mark. */
    fun levelOf(count: Int, mark: Int): String = when {
        // With mark 3: count 0 gives "none", 3 gives "low", and 4 gives "have".
        count <= 0 -> "none"
        count <= mark -> "low"
        else -> "have"
    }

    /**
     * What changed against the saved state: the parsed counts of groups not
     * set by hand that differ from the saved counts, and the levels of the
     * other groups whose level changed or that are set by hand while a count
     * is saved. null when any count is out of range.
     */
    fun delta(
        levels: Map<String, String>,
        counts: Map<String, String>,
        byHand: Set<String>,
        savedLevels: Map<String, String>,
        savedCounts: Map<String, Int>?,
    ): Pair<Map<String, String?>, Map<String, Int?>>? {
        val changedCounts = mutableMapOf<String, Int?>()
        for (g in ListingExtras.GROUPS) {
            if (g in byHand) continue
            val n = parse(counts[g].orEmpty())
            // Any count that fails parsing rejects the whole delta; an empty field parses to null
            // and counts as clearing.
            if (n == -1) return null
            if (n != savedCounts?.get(g)) changedCounts[g] = n
        }
        val changedLevels = mutableMapOf<String, String?>()
        for (g in ListingExtras.GROUPS) {
            // A group sends either a count or a level, never both.
            if (changedCounts.containsKey(g)) continue
            // A hand-set group whose count is still saved sends its level even when the level is
            // unchanged.
            if (levels[g] != savedLevels[g] || (g in byHand && savedCounts?.get(g) != null)) changedLevels[g] = levels[g]
        }
        return changedLevels to changedCounts
    }

    /**
     * What changed between the drafted "running low" marks and the saved
     * ones. An empty or missing mark compares as DEFAULT_MARK.
     * null = out of range.
     */
    fun marksDelta(draft: Map<String, String>, saved: Map<String, Int>): Map<String, Int?>? {
        val out = mutableMapOf<String, Int?>()
        for (g in ListingExtras.GROUPS) {
            val n = parse(draft[g].orEmpty(), MAX_MARK)
            if (n == -1) return null
            // An empty draft against a missing saved mark compares 3 to 3, so nothing is sent. An
            // empty draft against a saved 5 sends null.
            if ((n ?: DEFAULT_MARK) != (saved[g] ?: DEFAULT_MARK)) out[g] = n
        }
        return out
    }

    /** Saves changed levels and counts for the listing and parses the reply. */
    suspend fun save(id: String, groups: Map<String, String?>, counts: Map<String, Int?>): ListingExtras? {
        val body = JSONObject().put("id", id)
        if (groups.isNotEmpty()) {
            val obj = JSONObject()
            // JSONObject.put with a null value drops the key, so JSONObject.NULL is used to send
            // an explicit null for a cleared level.
            for ((g, t) in groups) obj.put(g, t ?: JSONObject.NULL)
            body.put("groups", obj)
        }
        if (counts.isNotEmpty()) {
            val obj = JSONObject()
            // As with levels, JSONObject.NULL keeps a cleared count in the body instead of
            // dropping its key.
            for ((g, n) in counts) obj.put(g, n ?: JSONObject.NULL)
            body.put("counts", obj)
        }
        return ListingExtras.parse(call("bloodbank_stock_set", body))
    }

    /** Saves "running low" marks onto the listing and parses the reply. */
    suspend fun setMarks(id: String, marks: Map<String, Int?>): ListingExtras {
        val body = JSONObject().put("id", id)
        body.put("lowMarks", JSONObject().apply {
            for ((g, n) in marks) put(g, n ?: JSONObject.NULL)
        })
        return ListingExtras.parse(call("bloodbank_low_marks_set", body))
    }
}
