package com.garreto.blood.ambulance

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.data.Districts
import com.garreto.blood.doctor.Areas
import org.json.JSONArray

/**
 * A facility / service point. Rows are parsed from a positional array:
 * [id, nameEn, nameBn, type, district, upazilaId].
 *
 * `type` is one of: govt_mch · govt_specialized · govt_district · govt_uhc ·
 *                   govt_hospital · private_hospital · clinic
 *
 * `upazilaId` may be null.
 */
data class Facility(
    val id: String,
    val nameEn: String,
    val nameBn: String,
    val type: String,
    val district: String,
    val upazilaId: Int?
) {
    companion object {
        /**
         * isNull is true for JSON null and for a missing slot, so upazilaId becomes null there
         * instead of the 0 optInt would give.
         */
        fun parse(a: JSONArray) = Facility(
            a.optString(0), a.optString(1), a.optString(2), a.optString(3),
            a.optString(4), if (a.isNull(5)) null else a.optInt(5))

        /** Type label per language — English first, Bangla second. */
        private val TYPE: Map<String, Pair<String, String>> = mapOf(
            "govt_mch"           to ("Medical college" to "মেডিকেল কলেজ"),
            "govt_specialized"   to ("Specialised (govt)" to "বিশেষায়িত (সরকারি)"),
            "govt_district"      to ("District hospital" to "জেলা হাসপাতাল"),
            "govt_uhc"           to ("Upazila health complex" to "উপজেলা স্বাস্থ্য কমপ্লেক্স"),
            "govt_hospital"      to ("Govt hospital" to "সরকারি হাসপাতাল"),
            "private_hospital"   to ("Private hospital" to "বেসরকারি হাসপাতাল"),
            "clinic"             to ("Clinic" to "ক্লিনিক")
        )
    }

    /** Display name in the active language. */
    val name: String get() = if (isBangla()) nameBn.ifBlank { nameEn } else nameEn

    /** A destination for this facility. */
    fun dest(): Dest = Dest("hospital", upazilaId, district, name, id)

    /** Secondary line: "Type · Upazila · District", dropping any missing part. */
    fun sub(): String {
        // A type outside TYPE yields null and is left out of the line.
        val typeLabel = TYPE[type]?.let { tr(it.first, it.second) }
        val upLabel = Areas.upazila(upazilaId)?.label
        // A blank label is turned into null so it is dropped, not joined as an empty segment.
        val distLabel = Districts.label(district).ifBlank { null }
        // E.g. "clinic", no upazila, district label "Dhaka" gives "Clinic · Dhaka"; with every
        // part missing the result is "".
        return listOfNotNull(typeLabel, upLabel, distLabel).joinToString(" · ")
    }
}
