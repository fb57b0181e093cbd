package com.garreto.blood.work

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.listings.ListingExtras
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.floor

/**
 * StaffApi: the Work>Staff calls. Every call is one POST /api/community envelope { action, …args }
 * sent through ServerApi; the results are parsed defensively into the staff models.
 */
object StaffApi {

    private fun biz(kind: String, bizId: String): JSONObject =
        JSONObject().put("kind", kind).put("bizId", bizId)

    /**
     * The action is written into the caller's args object, replacing any "action" key already
     * there.
     */
    private suspend fun call(action: String, args: JSONObject) =
        ServerApi.post("/api/community", args.put("action", action))

    /** Epoch-ms of [k], 0 when absent or null. */
    private fun millisField(o: JSONObject, k: String): Long =
        if (o.has(k) && !o.isNull(k)) ListingExtras.time(o.opt(k)) else 0L

    private fun objs(a: JSONArray?): List<JSONObject> {
        if (a == null) return emptyList()
        // Array entries that are not JSON objects are skipped rather than failing the parse.
        return (0 until a.length()).mapNotNull { a.optJSONObject(it) }
    }

    /** String value of [k]; whole numbers print without a fraction, absent or null reads as "". */
    private fun strField(o: JSONObject, k: String): String {
        if (!o.has(k) || o.isNull(k)) return ""
        val v = o.opt(k)
        if (v is Number) {
            val d = v.toDouble()
            // Whole-number values print without a fraction, so 12.0 reads as "12" while 12.5 stays
            // "12.5".
            return if (d == floor(d)) v.toLong().toString() else v.toString()
        }
        return v?.toString() ?: ""
    }

    private fun set(o: JSONObject) = StaffSet(
        strField(o, "key"),
        strs(o.optJSONArray("perms")),
        o.optInt("maxDiscountPct")
    )

    private fun strs(a: JSONArray?): List<String> {
        if (a == null) return emptyList()
        // Missing or non-string entries come back from optString as strings or "", and blank ones
        // are dropped.
        return (0 until a.length()).map { a.optString(it) }.filter { it.isNotBlank() }
    }

    /** @param before paging cursor for older entries; null for the first page. */
    suspend fun activity(
        kind: String,
        bizId: String,
        staffId: String?,
        before: String? = null
    ): Pair<List<StaffAct>, Boolean> = acts(
        call(
            "staff_activity",
            biz(kind, bizId).also {
                // These keys are only sent when given, so the first page carries no cursor and a
                // null staffId sends no staff filter.
                if (staffId != null) it.put("staffId", staffId)
                if (before != null) it.put("before", before)
            }
        )
    )

    internal fun acts(o: JSONObject): Pair<List<StaffAct>, Boolean> =
        objs(o.optJSONArray("items")).map {
            // A blank "no" becomes null, so it reads as absent.
            StaffAct(
                id = strField(it, "id"),
                at = millisField(it, "at"),
                staffId = strField(it, "staffId"),
                name = strField(it, "name"),
                action = strField(it, "action"),
                what = strField(it, "what"),
                no = strField(it, "no").ifBlank { null }
            )
        } to o.optBoolean("more")

    /** Owner → invite a colleague by email with a set + optional perms and discount cap.
     *  @return the refreshed staff list. */
    suspend fun add(
        kind: String,
        bizId: String,
        email: String,
        set: String,
        perms: List<String>?,
        maxDiscountPct: Int?
    ): StaffList =
        list(
            call(
                "staff_add",
                biz(kind, bizId)
                    .put("email", email.trim().lowercase())
                    .put("set", set)
                    .also {
                        // Perms and the discount cap are only sent when given.
                        if (perms != null) it.put("perms", JSONArray(perms))
                        if (maxDiscountPct != null) it.put("maxDiscountPct", maxDiscountPct)
                    }
            )
        )

    /** Member → leave the team seat [staffId]. */
    suspend fun leave(staffId: String) {
        // The reply is ignored; only a failing call reaches the caller.
        call("staff_leave", JSONObject().put("staffId", staffId))
    }

    /** Owner → the team roster + their set/status. */
    suspend fun list(kind: String, bizId: String): StaffList = list(
        call("staff_list", biz(kind, bizId))
    )

    internal fun list(o: JSONObject): StaffList {
        val k = strField(o, "kind")
        val dflt = StaffPerms.catalogue(k)
        // Sets fall back to the catalogue when no row has a non-blank key, so an empty or
        // all-blank "sets" array still yields the defaults.
        val staffSets = objs(o.optJSONArray("sets")).map(::set)
            .filter { it.key.isNotBlank() }.ifEmpty { dflt?.sets ?: emptyList() }
        // Ticks fall back to the catalogue only when the key is absent. An explicit empty array
        // stays empty.
        val staffTicks = if (o.has("ticks")) strs(o.optJSONArray("ticks"))
        else dflt?.ticks ?: emptyList()
        val pin = o.optJSONObject("ownerPin")?.let {
            StaffOwnerPin(staffId = strField(it, "staffId"), pinSetAt = millisField(it, "pinSetAt"))
        }?.takeIf { it.staffId.isNotBlank() }
        return StaffList(
            kind = k,
            bizId = strField(o, "bizId"),
            max = if (o.has("max")) o.optInt("max") else dflt?.max ?: 0,
            sets = staffSets,
            ticks = staffTicks,
            members = objs(o.optJSONArray("members")).map(::member),
            ownerPin = pin
        )
    }

    /** One roster row off the wire; absent fields read as defaults, status falls back to "invited".
     *  Enum-ish fields stay raw strings. */
    internal fun member(o: JSONObject): StaffMember {
        // Without a "today" object, the sales, voids and returns counts all read as 0.
        val today = o.optJSONObject("today") ?: JSONObject()
        return StaffMember(
            id = strField(o, "id"),
            email = strField(o, "email"),
            name = strField(o, "name"),
            set = strField(o, "set"),
            perms = strs(o.optJSONArray("perms")),
            maxDiscountPct = o.optInt("maxDiscountPct"),
            status = strField(o, "status").ifBlank { "invited" },
            invitedAt = millisField(o, "invitedAt"),
            expiresAt = millisField(o, "expiresAt"),
            acceptedAt = millisField(o, "acceptedAt"),
            lastAt = millisField(o, "lastAt"),
            todaySales = today.optInt("sales"),
            todayVoids = today.optInt("voids"),
            todayReturns = today.optInt("returns"),
            pinSetAt = millisField(o, "pinSetAt"),
            uid = strField(o, "uid")
        )
    }

    /** One membership off the wire — shared by [mine]'s confirmed + invited buckets. Absent numbers
     *  read as 0 and absent strings as ""; the status defaults to "approved". */
    internal fun membership(o: JSONObject) = StaffMembership(
        staffId = strField(o, "staffId"),
        kind = strField(o, "kind"),
        bizId = strField(o, "bizId"),
        bizName = strField(o, "bizName"),
        set = strField(o, "set"),
        perms = strs(o.optJSONArray("perms")),
        maxDiscountPct = o.optInt("maxDiscountPct"),
        bizStatus = strField(o, "bizStatus").ifBlank { "approved" },
        invitedAt = millisField(o, "invitedAt"),
        expiresAt = millisField(o, "expiresAt"),
        pinSetAt = millisField(o, "pinSetAt")
    )

    /** User → every staff membership: the confirmed items and the pending invites. Both buckets
     *  keep only rows with a non-blank staffId and a known kind. */
    suspend fun mine(): StaffMine = mine(call("staff_mine", JSONObject()))

    internal fun mine(o: JSONObject): StaffMine = StaffMine(
        items = objs(o.optJSONArray("items")).map(::membership)
            .filter { it.staffId.isNotBlank() && it.kind in StaffPerms.KINDS },
        invites = objs(o.optJSONArray("invites")).map(::membership)
            .filter { it.staffId.isNotBlank() && it.kind in StaffPerms.KINDS }
    )

    /** Owner → move a member to [bizId]; returns the refreshed staff list. */
    suspend fun move(staffId: String, bizId: String?): StaffList = list(
        call(
            "staff_move",
            JSONObject().put("staffId", staffId).put("bizId", bizId)
        )
    )

    /** Starts a PIN set for a member ([staffId]) or, without one, for the owner ([kind], [bizId]);
     *  returns the staffId, keySalt and key the server hands back. */
    suspend fun pinBegin(staffId: String?, kind: String? = null, bizId: String? = null): StaffPinBegin =
        call(
            "staff_pin_begin",
            if (staffId != null) JSONObject().put("staffId", staffId) else biz(kind ?: "", bizId ?: "")
        ).let { o ->
            StaffPinBegin(
                staffId = strField(o, "staffId").ifBlank { staffId ?: "" },
                keySalt = strField(o, "keySalt"),
                key = strField(o, "key")
            )
        }

    /** Clears the PIN set for [staffId]. */
    suspend fun pinClear(staffId: String) {
        // The reply is ignored here as well.
        call("staff_pin_clear", JSONObject().put("staffId", staffId))
    }

    /** Uploads the wrapped key blob with its salt; returns the server's pinSetAt, or now when it
     *  sends none. */
    suspend fun pinSet(staffId: String?, keySalt: String, wrapped: JSONObject?): Long {
        // org.json's put with a null value drops the key, so a null staffId or wrapped is left out
        // of the request rather than sent as JSON null.
        val o = call(
            "staff_pin_set",
            JSONObject().put("staffId", staffId).put("keySalt", keySalt).put("wrapped", wrapped)
        )
        // A missing, null or 0 pinSetAt falls back to the local clock, so the caller always gets a
        // positive timestamp.
        return millisField(o, "pinSetAt").takeIf { it > 0L } ?: System.currentTimeMillis()
    }

    /**
     * Owner → remove the member [staffId]; returns the refreshed staff list.
     */
    suspend fun remove(staffId: String): StaffList = list(
        call("staff_remove", JSONObject().put("staffId", staffId))
    )

    /** Invitee → accept or decline the invite [staffId]. */
    suspend fun respond(staffId: String?, accept: Boolean) {
        // A null staffId leaves the key out of the request, because put with null removes it.
        call(
            "staff_respond",
            JSONObject().put("staffId", staffId).put("accept", accept)
        )
    }

    /** Owner → change a member's set and/or perms and discount cap. */
    suspend fun update(
        staffId: String,
        set: String?,
        perms: List<String>?,
        maxDiscountPct: Int?
    ): StaffList =
        list(
            call(
                "staff_update",
                JSONObject().put("staffId", staffId).also {
                    // Only non-null fields are sent, so anything passed as null is left out of the
                    // request.
                    if (set != null) it.put("set", set)
                    if (perms != null) it.put("perms", JSONArray(perms))
                    if (maxDiscountPct != null) it.put("maxDiscountPct", maxDiscountPct)
                }
            )
        )
}
