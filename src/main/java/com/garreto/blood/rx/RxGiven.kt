/*
 * Builds a name, generic and form record from a JSON object. It returns null when the object is
 * null or its name is blank, and a blank differs value becomes null.
 */
package com.garreto.blood.rx

import com.garreto.blood.doctor.str
import org.json.JSONObject

data class RxGiven(
    val name: String,
    val generic: String,
    val form: String,
    val differs: String? = null
) {
    companion object {
        fun parse(obj: JSONObject?): RxGiven? {
            if (obj == null || obj.str("name").isBlank()) return null
            return RxGiven(
                name = obj.str("name"),
                generic = obj.str("generic"),
                form = obj.str("form"),
                differs = obj.str("differs").takeIf { it.isNotBlank() }
            )
        }
    }
}
