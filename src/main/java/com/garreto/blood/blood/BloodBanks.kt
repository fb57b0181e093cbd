package com.garreto.blood.blood

import com.garreto.blood.account.VerifyDocs
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.ints
import com.garreto.blood.doctor.intOrNull
import com.garreto.blood.doctor.str
import com.garreto.blood.doctor.strings
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.listings.RateMemory
import com.garreto.blood.work.ChangeFlags
import org.json.JSONArray
import org.json.JSONObject

/**
 * Blood-bank actions, each a single call to the `community` route.
 *
 * Reads (`mine` / `near` / `inDistrict`) decode into the [BloodBank] model;
 * mutations return the server's response.
 */
object BloodBanks {

    /** A `community` action call. */
    private suspend fun call(action: String, payload: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", payload.put("action", action))

    private fun list(resp: JSONObject): List<BloodBank> {
        // A response without "items" gives an empty list, not an error.
        val items = resp.optJSONArray("items") ?: JSONArray()
        // getJSONObject throws if an entry is not an object, so one malformed entry fails the
        // whole list.
        return (0 until items.length()).map { parse(items.getJSONObject(it)) }
    }

    /**
     * A missing "openNow" counts as open, while missing "open24" and the docs flags count as
     * false. pendingEntity is parsed with this same function, so a pending copy gets its own
     * extras and change flags.
     */
    private fun parse(o: JSONObject): BloodBank = BloodBank(
        id          = o.str("id"),
        name        = o.str("name"),
        kind        = o.str("kind"),
        phone       = o.str("phone"),
        district    = o.str("district"),
        upazilaId   = o.intOrNull("upazilaId"),
        address     = o.str("address"),
        open24      = o.optBoolean("open24"),
        openAt      = o.str("openAt"),
        closeAt     = o.str("closeAt"),
        openNow     = o.optBoolean("openNow", true),
        services    = o.optJSONArray("services").strings(),
        licenseNo   = o.str("licenseNo"),
        status      = o.str("status"),
        statusReason = o.str("statusReason"),
        closedDays  = o.optJSONArray("closedDays").ints(),
        docsMissing = o.optBoolean("docsMissing"),
        docsRequested = o.optBoolean("docsRequested"),
        docsNote = o.str("docsRequestNote"),
        extras      = ListingExtras.parse(o),
        change      = ChangeFlags.parse(o),
        // the pending version, parsed as a nested bank of the same shape
        pendingForm = ChangeFlags.withPending(o)?.let { parse(it) },
        role        = o.str("role"),
    )

    // ---- reads ------------------------------------------------------------

    suspend fun inDistrict(districtId: String, group: String?): List<BloodBank> =
        list(call("bloodbanks", JSONObject().put("district", districtId)
            .apply { if (group != null) put("group", group) }))

    /**
     * Unlike the optional filters below, upazilaId is always sent, as JSON null when absent.
     */
    suspend fun near(
        districtId: String, upazilaId: Int?, open24: Boolean,
        sort: ListingSort? = null,
        lat: Double? = null, lng: Double? = null,
        openNow: Boolean = false, group: String? = null,
    ): List<BloodBank> =
        list(call("bloodbanks", JSONObject()
            .put("district", districtId).put("upazilaId", upazilaId ?: JSONObject.NULL)
            .put("open24", open24)
            .apply {
                // openNow goes out only when true; false leaves the key out rather than sending
                // false.
                if (openNow) put("openNow", true)
                if (group != null) put("group", group)
                if (sort != null) put("sort", sort.wire)
                // Coordinates go out only as a pair; a lat without a lng, or the reverse, sends
                // neither.
                if (lat != null && lng != null) put("lat", lat).put("lng", lng)
            }))

    /** Banks registered by the current account. */
    suspend fun mine(): List<BloodBank> = list(call("bloodbank_mine"))

    /** One bank by id, as the public page shows it (a staff member reads the bank they work at). */
    suspend fun get(id: String): BloodBank = parse(call("bloodbank_get", JSONObject().put("id", id)).getJSONObject("bank"))

    // ---- mutations --------------------------------------------------------

    /**
     * Register / update a bank; [docs] are sent through [VerifyDocs.json].
     */
    suspend fun save(bank: BloodBank, docs: Map<String, String> = emptyMap()): JSONObject =
        call("bloodbank_save", JSONObject()
            .put("id", bank.id.ifBlank { null } ?: JSONObject.NULL)
            .put("name", bank.name).put("kind", bank.kind).put("phone", bank.phone)
            .put("district", bank.district)
            .put("upazilaId", bank.upazilaId ?: JSONObject.NULL)
            .put("address", bank.address).put("licenseNo", bank.licenseNo)
            .put("open24", bank.open24).put("openAt", bank.openAt).put("closeAt", bank.closeAt)
            .put("services", JSONArray(bank.services))
            .put("closedDays", JSONArray(bank.closedDays))
            .put("termsAccepted", true)
            .put("docs", VerifyDocs.json(docs)))

    /** Records locally and on the server that this bank was called. */
    suspend fun called(bankId: String?) {
        // This local record comes first, so it stays even if the server call below throws.
        RateMemory.bankCalled(bankId.orEmpty())
        // With org.json, putting a null value removes the key, so a null bankId sends no "id" at
        // all.
        call("bloodbank_called", JSONObject().put("id", bankId))
    }

    /**
     * Sets the stock per blood group; a null value is sent as JSON null.
     */
    suspend fun setStock(bankId: String?, groups: Map<String, String>): ListingExtras {
        val g = JSONObject().apply { groups.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) } }
        // The reply is read as listing extras, so callers get the stock state the server stored.
        return ListingExtras.parse(call("bloodbank_stock_set", JSONObject()
            .put("id", bankId).put("groups", g)))
    }

    /** Marks the stock as refreshed without changing it. */
    suspend fun refreshStock(bankId: String?): ListingExtras =
        ListingExtras.parse(call("bloodbank_stock_set",
            JSONObject().put("id", bankId).put("refresh", true)))

    /**
     * The daily close/open toggle, kept apart from the stock update.
     * [closed]: true -> closed today, false -> override cleared (sent as null).
     */
    suspend fun setClosedToday(bankId: String?, closed: Boolean): ListingExtras =
        ListingExtras.parse(call("bloodbank_open_override", JSONObject()
            .put("id", bankId)
            .put("open", if (closed) false else JSONObject.NULL)))

    suspend fun delete(bankId: String?) {
        call("bloodbank_delete", JSONObject().put("id", bankId))
    }

    /** The server's statistics for the account's banks. */
    suspend fun stats(): JSONObject = call("bloodbank_stats")
}
