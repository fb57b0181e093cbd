package com.garreto.blood.work

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

import org.json.JSONObject

object HomeCareNow {
    val stats: MutableState<JSONObject?> = mutableStateOf(null, neverEqualPolicy())
    /**
     * Plain field, not state: writing it notifies no reader.
     */
    var testStats: JSONObject? = null

    /** True only when the stats are known and report "photo" as false. */
    fun noPhoto(): Boolean {
        val j = stats.value
        // A missing key counts as a photo present, so an empty object gives false.
        return j != null && j.has("photo") && !j.optBoolean("photo", true)
    }
}
