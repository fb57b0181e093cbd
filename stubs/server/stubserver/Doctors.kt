/*
 * Doctor-part calls on the stub server (stubs/server, a stand-in for the app's backend): the
 * hospital directory (doctor/Hospitals).
 * Table "hospitals": listed hospitals {id, nameEn, nameBn, type, district (Bangla name), upazilaId,
 * unionId, address, phone}, seeded with a few and grown by admins. Table "hospitalRequests": asks
 * to add one, the same fields plus status "pending" and requesters [uid], for the admin part.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject

private fun hospital(id: String, nameEn: String, nameBn: String, type: String, district: String, upazilaId: Int?) =
    JSONObject().put("id", id).put("nameEn", nameEn).put("nameBn", nameBn).put("type", type)
        .put("district", district).put("upazilaId", upazilaId).put("address", "").put("phone", "")

/** The same name, written with other spaces or case. */
private fun sameName(a: String, b: String) =
    a.isNotBlank() && a.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() } == b.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }

internal fun StubServer.doctors() {
    val hospitals = state.table("hospitals")
    listOf(
        hospital("h1", "Dhaka Medical College Hospital", "ঢাকা মেডিকেল কলেজ হাসপাতাল", "govt_mch", "ঢাকা", null),
        hospital("h2", "Square Hospital", "স্কয়ার হাসপাতাল", "private_hospital", "ঢাকা", null),
        hospital("h3", "Dhamrai Upazila Health Complex", "ধামরাই উপজেলা স্বাস্থ্য কমপ্লেক্স", "govt_uhc", "ঢাকা", 1),
        hospital("h4", "Chattogram Medical College Hospital", "চট্টগ্রাম মেডিকেল কলেজ হাসপাতাল", "govt_mch", "চট্টগ্রাম", null),
    ).forEach { hospitals[it.getString("id")] = it }

    action("hospitals") { c ->
        val district = c.str("district")
        JSONObject().put("items", JSONArray(hospitals.values.filter { it.optString("district") == district }))
    }

    // A listed hospital of the district with that name answers "exists"; a pending ask for it
    // takes the asker in ("merged"); else a new ask waits for an admin.
    action("hospital_request") { c ->
        val user = c.user()
        val district = c.str("district")
        val en = c.body.optString("nameEn").trim()
        val bn = c.body.optString("nameBn").trim()
        if (en.isEmpty() && bn.isEmpty()) throw Err(400, "bad_request", "Missing name", "নাম দেওয়া নেই")
        fun same(h: JSONObject) = h.optString("district") == district &&
            (sameName(en, h.optString("nameEn")) || sameName(bn, h.optString("nameBn")))
        hospitals.values.firstOrNull(::same)?.let { return@action JSONObject().put("exists", it) }
        val asks = state.table("hospitalRequests")
        asks.values.firstOrNull { it.optString("status") == "pending" && same(it) }?.let { ask ->
            val who = ask.getJSONArray("requesters")
            if ((0 until who.length()).none { who.optString(it) == user.uid }) who.put(user.uid)
            return@action JSONObject().put("merged", true)
        }
        val id = state.newId()
        asks[id] = JSONObject().put("id", id).put("nameEn", en).put("nameBn", bn)
            .put("type", c.body.optString("type")).put("district", district)
            .put("upazilaId", c.body.opt("upazilaId")).put("unionId", c.body.opt("unionId"))
            .put("address", c.body.optString("address")).put("phone", c.body.optString("phone"))
            .put("status", "pending").put("requesters", JSONArray().put(user.uid))
            .put("createdAt", System.currentTimeMillis())
        JSONObject().put("ok", true)
    }
}
