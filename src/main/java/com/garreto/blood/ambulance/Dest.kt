/*
 * Describes where a trip goes, converts it to and from JSON, and gives it a key and a display
 * label. parse accepts what json writes: an integer upazilaId for an upazila, a non-blank district
 * for a district, and a non-blank name for a hospital.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.data.Districts
import com.garreto.blood.doctor.Areas
import com.garreto.blood.doctor.Upazila
import com.garreto.blood.doctor.intOrNull
import com.garreto.blood.doctor.str
import org.json.JSONObject

// A destination: a hospital (with its facility id when known), one upazila, or a whole district.
data class Dest(
    val kind: String,          // "hospital" | "upazila" | "district"
    val upazilaId: Int? = null,
    val district: String? = null,
    val name: String? = null,
    val facilityId: String? = null,
) {
    /**
     * Example: an upazila with id 12 gives "u:12", while every hospital without a facility id, and
     * any unknown kind, shares the same "h".
     */
    val key: String
        get() = when (kind) {
            "upazila" -> "u:$upazilaId"
            "district" -> "d:$district"
            else -> if (facilityId != null) "f:$facilityId" else "h"
        }

    fun json(): JSONObject = JSONObject().put("kind", kind).apply {
        if (kind == "upazila") put("upazilaId", upazilaId)
        else if (kind == "district") put("district", district)
        else {
            put("name", name)
            // A hospital's upazila and district are written only alongside a facility id, so
            // without one they are lost on a round trip through parse.
            if (facilityId != null) {
                put("facilityId", facilityId)
                if (upazilaId != null) put("upazilaId", upazilaId)
                if (district != null) put("district", district)
            }
        }
    }

    /**
     * An upazila id missing from Areas yields an empty label.
     */
    fun label(): String = when (kind) {
        "upazila" -> Areas.upazila(upazilaId)?.let { u: Upazila -> "${u.label}, ${Districts.label(u.district)}" } ?: ""
        "district" -> Districts.label(district.orEmpty())
        else -> name.orEmpty()
    }

    companion object {
        fun parse(obj: JSONObject?): Dest? {
            if (obj == null) return null
            // Unknown kinds and missing or blank required fields give null, and blank optional
            // strings become null.
            return when (obj.str("kind")) {
                "upazila" -> obj.intOrNull("upazilaId")?.let { Dest("upazila", upazilaId = it) }
                "district" -> obj.str("district").takeUnless { it.isBlank() }?.let { Dest("district", district = it) }
                "hospital" -> obj.str("name").takeUnless { it.isBlank() }?.let {
                    Dest("hospital", obj.intOrNull("upazilaId"), obj.str("district").takeUnless { d -> d.isBlank() },
                        it, obj.str("facilityId").takeUnless { f -> f.isBlank() })
                }
                else -> null
            }
        }
    }
}
