package com.garreto.blood.doctor

import com.garreto.blood.core.tr
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** What a request to add a hospital came to. */
sealed class HospitalRequestResult {
    /** The hospital is listed already. */
    data class Exists(val hospital: Hospital) : HospitalRequestResult()

    /** Someone asked for the same hospital before; this request joined theirs. */
    data object Merged : HospitalRequestResult()

    /** A new request waits for an admin. */
    data object Sent : HospitalRequestResult()
}

/** The hospitals the app knows, listed per district, and requests to add a missing one. */
object Hospitals {
    private val byDistrict = ConcurrentHashMap<String, List<Hospital>>()

    private val TYPES: Map<String, Pair<String, String>> = mapOf(
        "govt_mch" to ("Medical college" to "মেডিকেল কলেজ"),
        "govt_specialized" to ("Specialised (govt)" to "বিশেষায়িত (সরকারি)"),
        "govt_district" to ("District hospital" to "জেলা হাসপাতাল"),
        "govt_uhc" to ("Upazila health complex" to "উপজেলা স্বাস্থ্য কমপ্লেক্স"),
        "govt_hospital" to ("Govt hospital" to "সরকারি হাসপাতাল"),
        "private_hospital" to ("Private hospital" to "বেসরকারি হাসপাতাল"),
        "clinic" to ("Clinic" to "ক্লিনিক"),
    )

    /** Words that most hospital names share; they say nothing about which hospital is meant. */
    private val COMMON = setOf("hospital", "clinic", "medical", "college", "general", "and", "the", "ltd", "limited")

    /** The type's label; a type the app doesn't know is shown as it is. */
    fun typeLabel(type: String): String = TYPES[type]?.let { tr(it.first, it.second) } ?: type

    /** Hospitals of a district (its Bangla name); kept after the first load unless [refresh]. */
    suspend fun inDistrict(district: String, refresh: Boolean = false): List<Hospital> {
        if (!refresh) byDistrict[district]?.let { return it }
        val items = careCall("hospitals", JSONObject().put("district", district)).optJSONArray("items")
        val list = (0 until (items?.length() ?: 0)).map { parse(items!!.getJSONObject(it)) }
        byDistrict[district] = list
        return list
    }

    /** Up to [limit] hospitals of [list] whose English name shares a telling word with [name], most shared first. */
    fun similar(name: String, list: List<Hospital>, limit: Int): List<Hospital> {
        val q = words(name)
        if (q.isEmpty()) return emptyList()
        return list.map { h -> h to words(h.nameEn).count { w -> q.any { w.startsWith(it) || it.startsWith(w) } } }
            .filter { it.second > 0 }.sortedByDescending { it.second }.take(limit).map { it.first }
    }

    private fun words(s: String) =
        s.lowercase().split(Regex("[^a-z0-9]+")).filter { it.length >= 3 && it !in COMMON }

    /** Asks an admin to add a hospital; the server answers with a listed one when it has it. */
    suspend fun request(
        name: String, nameBn: String, type: String, district: String?, upazilaId: Int?, unionId: Int?,
        address: String, contactPhone: String,
    ): HospitalRequestResult {
        val res = careCall(
            "hospital_request",
            JSONObject().put("nameEn", name).put("nameBn", nameBn).put("type", type).put("district", district)
                .put("upazilaId", upazilaId).put("unionId", unionId).put("address", address).put("phone", contactPhone),
        )
        res.optJSONObject("exists")?.let { return HospitalRequestResult.Exists(parse(it)) }
        return if (res.optBoolean("merged")) HospitalRequestResult.Merged else HospitalRequestResult.Sent
    }

    /** [request], giving the listed hospital when there is one, else null. */
    suspend fun requestAdd(
        name: String, nameBn: String, type: String, district: String?, upazilaId: Int?, unionId: Int?,
        address: String, phone: String,
    ): Hospital? =
        (request(name, nameBn, type, district, upazilaId, unionId, address, phone) as? HospitalRequestResult.Exists)?.hospital

    private fun parse(o: JSONObject) = Hospital(
        o.str("id"), o.str("nameEn"), o.str("nameBn"), o.str("type"), o.str("district"),
        o.intOrNull("upazilaId"), o.intOrNull("unionId"), o.str("address"), o.str("phone"),
    )
}
