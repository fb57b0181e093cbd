/*
 * Wraps the pharmacy actions of the community API for the app. Each public method builds a JSON
 * body and hands it to the private call helper, which stamps the action name and posts everything
 * to the single /api/community endpoint. Responses are cast to JSONObject and turned into Pharmacy
 * values by the private pharmacy parser, which calls itself again for a nested pending form.
 * Besides returning data, some calls touch shared state: mine syncs StaffSession, save with asNew
 * changes the ShopSel selection, and near reads CareMode.asUid.
 */
package com.garreto.blood.pharmacy

import com.garreto.blood.account.CareMode
import com.garreto.blood.account.VerifyDocs
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.net.ShopSel
import com.garreto.blood.doctor.intOrNull
import com.garreto.blood.doctor.ints
import com.garreto.blood.doctor.str
import com.garreto.blood.doctor.strings
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.rx.LastHome
import com.garreto.blood.work.ChangeFlags
import com.garreto.blood.work.StaffSession
import org.json.JSONArray
import org.json.JSONObject

/** Pharmacy calls against the community API. */
object Pharmacies {

    /**
     * Mutates the caller's body by adding the action key, so a body object should not be reused
     * across two calls; the default argument creates a fresh object each time.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): Any? {
        body.put("action", action)
        return ServerApi.post("/api/community", body)
    }

    suspend fun mine(): Pharmacy? {
        // The cast throws if the server answers with anything other than a JSON object, including
        // null; the same holds for every other `as JSONObject` cast here.
        val res = call("pharmacy_me") as JSONObject
        // The whole response goes to StaffSession.sync before any parsing, so the sync still runs
        // when no pharmacy is found and null is returned.
        StaffSession.sync("pharmacy", res)
        // Use the `pharmacy` object, else the first entry of `pharmacies`.
        val json = res.optJSONObject("pharmacy")
            ?: res.optJSONArray("pharmacies")?.optJSONObject(0)
        return json?.let { pharmacy(it) }
    }

    /** All pharmacies linked to the account. */
    suspend fun mineAll(): List<Pharmacy> {
        // Uses the same action as mine but sends shopId explicitly as JSON null, and lets
        // ShopSel.ownShops pick entries from either the pharmacies array or the single pharmacy
        // key.
        val res = call("pharmacy_me", JSONObject().put("shopId", JSONObject.NULL)) as JSONObject
        return ShopSel.ownShops(res, "pharmacies", "pharmacy").map { pharmacy(it) }
    }

    suspend fun save(
        name: String,
        licenseNo: String,
        phone: String,
        district: String,
        upazilaId: Int?,
        address: String,
        lat: Double?,
        lng: Double?,
        open24: Boolean, openAt: String, closeAt: String,
        delivery: Boolean, deliveryNote: String,
        discountPct: Int,
        closedDays: List<Int> = emptyList(),
        docKinds: Map<String, String> = emptyMap(),
        discountMin: Int = 0,
        freeDeliveryOver: Int = 0,
        discountNote: String = "",
        // When true the request adds a new shop instead of editing the current one.
        asNew: Boolean = false,
    ): JSONObject {
        // The "new" flag is added only when asNew is set; every other key is always sent, and null
        // upazilaId, lat and lng become explicit JSON null so the keys stay present.
        val body = (if (asNew) JSONObject().put("new", true) else JSONObject())
            .put("name", name)
            .put("licenseNo", licenseNo)
            .put("phone", phone)
            .put("district", district)
            .put("upazilaId", upazilaId ?: JSONObject.NULL)
            .put("address", address)
            .put("lat", lat ?: JSONObject.NULL)
            .put("lng", lng ?: JSONObject.NULL)
            .put("open24", open24)
            .put("openAt", openAt)
            .put("closeAt", closeAt)
            .put("delivery", delivery)
            .put("deliveryNote", deliveryNote)
            .put("discount", discountPct)
            .put("discountMin", discountMin)
            .put("freeDeliveryOver", freeDeliveryOver)
            .put("discountNote", discountNote)
            .put("closedDays", org.json.JSONArray(closedDays))
            // Consent plus document kinds via the shared helper.
            .put("termsAccepted", true)
            .put("docs", VerifyDocs.json(docKinds))
        // Returns the raw response so callers can read fields beyond the id.
        val res = call("pharmacy_save", body) as JSONObject
        // Only a newly added shop becomes the selected one.
        if (asNew) res.optString("id").takeIf { it.isNotBlank() }?.let { ShopSel.set("pharmacy", it) }
        return res
    }

    /** Ends a day off of the given kind; a null bizId is sent as JSON null. */
    suspend fun endDayOff(kind: String, bizId: String?) {
        // Fire-and-forget: the response is discarded, and a failing call surfaces only as whatever
        // ServerApi.post throws.
        call("days_off_remove", JSONObject().put("kind", kind).put("bizId", bizId ?: JSONObject.NULL))
    }

    suspend fun called(pharmacyId: String) {
        // Sends only the id under the pharmacy_called action and ignores the reply.
        call("pharmacy_called", JSONObject().put("id", pharmacyId))
    }

    /** Rate a pharmacy per aspect plus a comment; aspects scored 0 or less are left out. */
    suspend fun rate(pharmacyId: String, aspects: Map<String, Int>, comment: String?) {
        val obj = JSONObject()
        // For example, aspects of a=4, b=0 and c=-1 send only {"a":4}, so an all-zero map sends an
        // empty aspects object.
        aspects.forEach { (k, v) -> if (v > 0) obj.put(k, v) }
        // org.json drops a key whose value is null, so a null comment leaves the comment key out
        // entirely rather than sending JSON null.
        call("pharmacy_rate", JSONObject().put("id", pharmacyId).put("aspects", obj).put("comment", comment))
    }

    // ── Admin review queue ──────────────────────
    suspend fun adminPending(): List<Pharmacy> {
        val res = call("admin_pharmacies") as JSONObject
        // A missing items array yields an empty list instead of an error.
        val arr = res.optJSONArray("items") ?: org.json.JSONArray()
        // getJSONObject throws if any array element is not an object, which fails the whole list.
        return (0 until arr.length()).map { pharmacy(arr.getJSONObject(it)) }
    }

    suspend fun resolve(pharmacyId: String, approve: Boolean) {
        call("admin_pharmacy_resolve", JSONObject().put("id", pharmacyId).put("approve", approve))
    }

    /** District/upazila-scoped pharmacy browse. */
    suspend fun near(
        district: String?, upazilaId: Int?, lat: Double?, lng: Double?, open: Boolean,
        open24: Boolean = false,
        mode: String? = null,
        rxId: String? = null,
        sort: ListingSort? = null,
        delivery: Boolean = false,
    ): PharmacyList {
        // district is put directly, so a null district drops the key, while upazilaId, lat and lng
        // are sent as JSON null; openNow and open24 are always sent, even when false.
        val body = JSONObject()
            .put("district", district).put("upazilaId", upazilaId ?: JSONObject.NULL)
            .put("lat", lat ?: JSONObject.NULL).put("lng", lng ?: JSONObject.NULL)
            .put("openNow", open).put("open24", open24)
        if (mode != null) body.put("mode", mode)
        // Delivery-only filter: the key is sent only when true.
        if (delivery) body.put("delivery", true)
        // Listing sort, sent only when one is chosen.
        if (sort != null) body.put("sort", sort.wire)
        // Prescription view: ask for the rx snapshot beside each pharmacy.
        if (rxId != null) {
            body.put("rxId", rxId)
            // asUid is attached only together with rxId, and only when CareMode currently holds a
            // value.
            CareMode.asUid.value?.let { body.put("asUid", it) }
        }
        val res = call("pharmacies", body) as JSONObject
        val arr = res.optJSONArray("items") ?: org.json.JSONArray()
        // lastHome stays null when the object is absent or its address is blank, even if a phone
        // is present.
        val lastHome = res.optJSONObject("lastHome")?.let {
            LastHome(str(it, "address"), str(it, "phone")).takeIf { h -> h.address.isNotBlank() }
        }
        return PharmacyList(
            items = (0 until arr.length()).map { pharmacy(arr.getJSONObject(it)) },
            lastHome = lastHome,
            needArea = res.optBoolean("needArea"),
        )
    }

    /**
     * Missing fields fall back to defaults: openNow defaults to true while the other booleans
     * default to false, rating and numbers default to 0, and km is null when absent or JSON null,
     * so "no distance" stays distinct from 0 km.
     */
    private fun pharmacy(json: JSONObject): Pharmacy {
        return Pharmacy(
            id = str(json, "id"),
            name = str(json, "name"),
            phone = str(json, "phone"),
            address = str(json, "address"),
            district = str(json, "district"),
            upazilaId = intOrNull(json, "upazilaId"),
            openAt = str(json, "openAt"),
            closeAt = str(json, "closeAt"),
            open24 = json.optBoolean("open24"),
            openNow = json.optBoolean("openNow", true),
            delivery = json.optBoolean("delivery"),
            deliveryNote = str(json, "deliveryNote"),
            discount = json.optInt("discount"),
            rating = json.optDouble("rating", 0.0),
            ratingCount = json.optInt("ratingCount"),
            km = if (json.isNull("km") || !json.has("km")) null else json.optDouble("km"),
            licenseNo = str(json, "licenseNo"),
            status = str(json, "status"),
            hasLocation = json.optBoolean("hasLocation"),
            closedUntil = json.optLong("closedUntil"),
            closedDays = ints(json.optJSONArray("closedDays")),
            statusReason = str(json, "statusReason"),
            docsMissing = json.optBoolean("docsMissing"),
            docsRequested = json.optBoolean("docsRequested"),
            docsNote = str(json, "docsRequestNote"),
            canRate = json.optBoolean("canRate"),
            rateAspects = strings(json.optJSONArray("rateAspects")),
            aspects = aspectsOf(json.optJSONObject("aspects")),
            discountMin = json.optInt("discountMin", 0),
            freeDeliveryOver = json.optInt("freeDeliveryOver", 0),
            discountNote = str(json, "discountNote"),
            online = json.optBoolean("online"),
            deliveryFee = str(json, "deliveryFee"),
            rx = json.optJSONObject("rx")?.let {
                // have, total and priced fall back to 0, but payable, mrp and discount stay null
                // when absent or JSON null.
                PharmacyRx(
                    keepsStock = it.optBoolean("keepsStock"),
                    have = it.optInt("have"),
                    total = it.optInt("total"),
                    missing = strings(it.optJSONArray("missing")),
                    priced = it.optInt("priced"),
                    payable = it.optIntOrNull("payable"),
                    mrp = it.optIntOrNull("mrp"),
                    discount = it.optIntOrNull("discount"),
                    belowMin = it.optBoolean("belowMin"),
                )
            },
            extras = ListingExtras.parse(json),
            openOverride = ListingExtras.override(json).first,
            overrideUntil = ListingExtras.override(json).second,
            change = ChangeFlags.parse(json),
            pendingForm = ChangeFlags.withPending(json)?.let { pharmacy(it) },
        )
    }

    /** JSONObject.optInt lookalike for a possibly-null number field. */
    private fun JSONObject.optIntOrNull(name: String): Int? =
        if (isNull(name) || !has(name)) null else optInt(name)

    /** Per-aspect rating and count from the `aspects` field; aspects without ratings are skipped. */
    private fun aspectsOf(json: JSONObject?): Map<String, Pair<Double, Int>> {
        if (json == null) return emptyMap()
        // Only keys listed in RATE_ASPECTS are read, in that order, and other keys in the object
        // are ignored.
        return RATE_ASPECTS.mapNotNull { key ->
            val a = json.optJSONObject(key) ?: return@mapNotNull null
            // For example, {"count":3,"rating":4.5} gives 4.5 to 3, and {"count":0} is skipped; a
            // counted aspect with no rating gets 0.0.
            if (a.optInt("count") <= 0) null else key to (a.optDouble("rating", 0.0) to a.optInt("count"))
        }.toMap()
    }
}
