/*
 * Builds JSON request bodies for the care backend through careCall and turns its JSON replies into
 * Provider, ProviderPage and Appointment values. The private provider mapping is shared by
 * parseProvider, providersPage and mine, so every path reads provider fields the same way.
 * providersPage reads the volatile testPage hook before building any request, so a set hook fully
 * replaces the server call. The remaining calls send flat bodies and return the server's cancelled
 * count, its raw reply, or nothing.
 */
package com.garreto.blood.doctor

import com.garreto.blood.doctor.appointment.OnlinePay
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.listings.ListingSort
import org.json.JSONArray
import org.json.JSONObject

/** Care API calls for providers and appointments. */
object Appointments {

    /** When set, [providersPage] returns its result instead of calling the server. */
    @Volatile
    var testPage: ((String, CareFilter) -> ProviderPage)? = null

    /**
     * Missing "listed" defaults to true and "appointments" to false, and a missing chambers array
     * becomes an empty list. "matched" stays null when absent rather than empty, so callers can
     * tell "no match data" from "matched nothing".
     */
    private fun provider(o: JSONObject) = Provider(
        o.str("uid"), o.str("type"), o.str("name"), strings(o.optJSONArray("specialties")),
        o.str("degrees"), o.str("gender"), o.optBoolean("listed", true), o.optBoolean("appointments", false),
        (o.optJSONArray("chambers") ?: JSONArray()).let { a ->
            ArrayList<Chamber>(a.length()).apply {
                // getJSONObject throws when an element is not an object, so one malformed chamber
                // fails the whole provider parse instead of being skipped.
                for (i in 0 until a.length()) add(Chamber.parse(a.getJSONObject(i)))
            }
        },
        HomeVisitSettings.parse(o.optJSONObject("homeVisit")),
        o.optDouble("rating", 0.0), o.optInt("ratingCount"), o.str("photo"),
        o.optJSONArray("matched")?.let { ints(it) }, o.str("system"),
        o.str("typeLabel"), o.str("typeLabelEn"),
        ListingExtras.parse(o),
        strings(o.optJSONArray("bookingStopped")),
        o.str("editToken"),
    )

    /** Parses one provider JSON object. */
    fun parseProvider(o: JSONObject): Provider = provider(o)

    /**
     * The filterable provider directory of the given `type`. [homeVisit] = only those with a
     * home-visit offer.
     *
     * A `hospital` in the filter replaces the district/upazila/union area filters entirely.
     */
    suspend fun providers(type: String, filter: CareFilter, homeVisit: Boolean = false): List<Provider> =
        providersPage(type, filter, homeVisit).items

    /** One page of providers plus optional facet counts and fee bounds. */
    suspend fun providersPage(
        type: String, filter: CareFilter, homeVisit: Boolean = false,
        sort: ListingSort? = null, lat: Double? = null, lng: Double? = null,
    ): ProviderPage {
        // Test seam: when [testPage] is set, it supplies the page instead of the server.
        testPage?.let { return it(type, filter) }
        // Coordinates are sent only as a pair. A lat without a lng, or the reverse, is silently
        // dropped.
        val body = JSONObject().put("type", type).put("homeVisit", homeVisit).apply {
            if (sort != null) put("sort", sort.wire)
            if (lat != null && lng != null) put("lat", lat).put("lng", lng)
        }
        // put returns the body, which is never null, so the run block executes only when no
        // hospital is chosen. Area filters are therefore ignored whenever a hospital is set.
        filter.hospital?.let { body.put("hospitalId", it.id) } ?: run {
            filter.district?.let { body.put("district", it) }
            filter.upazilaId?.let { body.put("upazilaId", it) }
            filter.unionId?.let { body.put("unionId", it) }
        }
        filter.specialty?.let { body.put("specialty", it) }
        // A specific date wins over a weekday. The day is sent only when date is null.
        filter.date?.let { body.put("date", it) } ?: filter.day?.let { body.put("day", it) }
        if (filter.openNow) body.put("openNow", true)
        filter.minFee?.let { body.put("minFee", it) }
        filter.maxFee?.let { body.put("maxFee", it) }
        // A hospital search shorter than two characters after trimming is not sent; for example "
        // a " trims to "a" and is dropped.
        filter.hospitalQ.trim().takeIf { it.length >= 2 }?.let { body.put("hospitalQ", it) }
        filter.gender?.let { body.put("gender", it) }
        if (filter.online) body.put("online", true)
        // The practice system filter is only sent for doctors while the "practice_systems" feature is on.
        if (type == "doctor" && Practice.on("practice_systems")) {
            filter.system?.let { body.put("system", it) }
        }
        val res = careCall("providers", body)
        val arr = res.optJSONArray("items") ?: JSONArray()
        val fObj = res.optJSONObject("facets")
        // facets stays null when the server omits it. Within it, non-object entries and blank
        // codes are dropped. Specialties keep server order as pairs, while systems become a map,
        // so a repeated code keeps its last count.
        val facets = fObj?.let { f ->
            val sp = f.optJSONArray("specialties") ?: JSONArray()
            val sy = f.optJSONArray("systems") ?: JSONArray()
            // The fee range needs both bounds; {"min": 200} alone yields a null fee.
            ProviderFacets(
                specialties = List(sp.length()) { sp.optJSONObject(it) }
                    .mapNotNull { o -> o?.let { it.str("code") to it.optInt("n") } }
                    .filter { it.first.isNotBlank() },
                gender = f.optBoolean("gender"),
                systems = List(sy.length()) { sy.optJSONObject(it) }
                    .mapNotNull { o -> o?.let { it.str("code") to it.optInt("n") } }
                    .filter { it.first.isNotBlank() }.toMap(),
                fee = f.optJSONObject("fee")?.takeIf { it.has("min") && it.has("max") }
                    ?.let { it.optInt("min") to it.optInt("max") },
            )
        }
        val items = ArrayList<Provider>(arr.length())
        // Items are parsed strictly like chambers, so one non-object item throws and no page is
        // returned.
        for (i in 0 until arr.length()) items.add(provider(arr.getJSONObject(i)))
        return ProviderPage(items, facets)
    }

    /** The signed-in provider's own profile, or null when there is none. */
    suspend fun mine(): Provider? =
        careCall("provider_me").optJSONObject("provider")
            ?.let(Appointments::provider)

    /**
     * Saves the signed-in provider's profile and returns the server's `cancelled` count.
     *
     * @param editToken sent only when not blank.
     */
    suspend fun save(
        listed: Boolean, appointments: Boolean, specialties: List<String>,
        chambers: List<Chamber>, homeVisit: HomeVisitSettings?, editToken: String? = null,
    ): Int {
        // Specialties and chambers are always sent, even when empty, so an empty list clears them
        // on the server.
        val body = JSONObject().put("listed", listed).put("appointments", appointments)
            .put("specialties", JSONArray(specialties))
            .put("chambers", JSONArray(chambers.map { it.toJson() }))
        if (homeVisit != null) body.put("homeVisit", homeVisit.toJson())
        if (!editToken.isNullOrBlank()) body.put("editToken", editToken)
        // optInt yields 0 when the reply has no "cancelled" field.
        return careCall("provider_save", body).optInt("cancelled")
    }

    /**
     * Returns careCall's reply unchanged as Any, so callers must read its fields themselves.
     * chamberIndex is always sent; chamberKey only when given.
     */
    suspend fun book(providerUid: String, chamberIndex: Int, date: Long, note: String, chamberKey: String? = null, memberId: String? = null): Any {
        val b = JSONObject().put("providerUid", providerUid).put("chamberIndex", chamberIndex)
            .put("date", date).put("note", note)
        if (chamberKey != null) b.put("chamberKey", chamberKey)
        // Optional member the booking is for.
        if (memberId != null) b.put("memberId", memberId)
        return careCall("book", b)
    }

    suspend fun list(doctorUid: String? = null): List<Appointment> {
        val b = JSONObject()
        doctorUid?.let { b.put("doctorUid", it) }   // optional doctor-side context
        val res = careCall("my_appointments", b)
        val arr = res.optJSONArray("items") ?: JSONArray()
        val out = ArrayList<Appointment>(arr.length())
        // Each row is read with getJSONObject, so a non-object entry aborts the whole list.
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // Text fields go through str and flags through optBoolean, so absent values take those
            // defaults instead of failing.
            out.add(Appointment(
                o.str("id"), o.str("role"), o.str("otherName"), o.str("type"),
                o.str("chamber"), o.str("chamberBn"), o.str("room"), o.str("start"),
                o.optInt("serial"), o.str("schedule"), o.optLong("date"), o.str("note"),
                o.str("status"), o.str("providerNote"), o.str("otherPhone"), o.optLong("createdAt"),
                o.str("otherKey"), o.optBoolean("online"),
                OnlinePay.parse(o),
                o.str("invoiceId"), o.str("system"), o.optBoolean("private"), o.str("typeLabel"), o.str("typeLabelEn"),
                o.optDouble("advancePaid", 0.0).takeIf { !it.isNaN() } ?: 0.0,
                o.optBoolean("absentReported"),
                canCancel = o.optBoolean("canCancel"),
                forName = o.str("forName"),
                bookedByName = o.str("bookedByName"),
                cancelledByName = o.str("cancelledByName"),
                autoClosed = o.optBoolean("autoClosed"),
                providerUid = o.str("providerUid"),
            ))
        }
        // A NaN advancePaid value was already coerced to 0.0 above, so no NaN reaches callers.
        return out
    }

    suspend fun update(id: String, op: String, providerNote: String = "", serial: Int? = null, doctorUid: String? = null) {
        // providerNote is always sent and defaults to an empty string, so calling without a note
        // sends "" rather than leaving the field out.
        val b = JSONObject().put("id", id).put("op", op).put("providerNote", providerNote)
        if (serial != null) b.put("serial", serial)
        doctorUid?.let { b.put("doctorUid", it) }   // optional doctor-side context
        // The reply is discarded; only a failure raised by careCall reaches the caller.
        careCall("appointment_update", b)
    }
}
