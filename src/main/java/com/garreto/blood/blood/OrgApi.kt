/*
 * Wraps the organization actions of the community endpoint. Each suspend method builds a JSON body
 * and sends it through the private call helper, which adds the action name and posts it via
 * ServerApi; the method then either ignores the reply or turns it into a model. The non-suspend
 * parsers member, membership, preview and page convert reply objects into OrgMember, Membership,
 * OrgPreview and MemberPage. The shared helper textOrNull folds null, missing and blank strings to
 * null. The object holds no fields, so calls need no particular order.
 */
package com.garreto.blood.blood

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.intOrNull
import com.garreto.blood.doctor.str
import com.garreto.blood.listings.ListingExtras
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.regex.Pattern

/**
 * Client for the org_* actions of /api/community.
 */
object OrgApi {

    /** Posts `body` with its `action` set to the community endpoint. */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    /**
     * Sends the accept or reject decision for one member uid in org id, and the reply is ignored.
     */
    suspend fun answer(id: String, uid: String, accept: Boolean) {
        call("org_member_answer", JSONObject().put("id", id).put("uid", uid).put("accept", accept))
    }

    /**
     * Missing timestamps read as 0 through optLong, and a blank group, district or phone becomes
     * null through textOrNull.
     */
    fun member(x: JSONObject) = OrgMember(
        uid = x.str("uid"),
        name = x.str("name"),
        group = textOrNull(x, "group"),
        canDonate = x.optBoolean("canDonate"),
        district = textOrNull(x, "district"),
        upazilaId = x.intOrNull("upazilaId"),
        phone = textOrNull(x, "phone"),
        status = x.str("status"),
        requestedAt = x.optLong("requestedAt"),
        joinedAt = x.optLong("joinedAt"),
    )

    suspend fun members(id: String, status: String, group: String?, canDonate: Boolean, offset: Int = 0): MemberPage {
        // Only filters that narrow the query are added: a null group, canDonate false or offset 0
        // leave their key out, so offset 25 is sent but offset 0 is not.
        val obj = JSONObject().put("id", id).put("status", status)
        if (group != null) obj.put("group", group)
        if (canDonate) obj.put("canDonate", true)
        if (offset > 0) obj.put("offset", offset)
        return page(call("org_members", obj))
    }

    /** Joins by org id when given, otherwise by invite code; returns the resulting status. */
    suspend fun join(orgId: String?, code: String?): String {
        val obj = JSONObject()
        // When both are given, orgId wins and the code is not sent.
        if (orgId != null) obj.put("orgId", orgId) else obj.put("code", code)
        val res = call("org_join", obj)
        return res.str("status")
    }

    suspend fun leave(orgId: String) {
        call("org_leave", JSONObject().put("orgId", orgId))
    }

    suspend fun memberships(): List<Membership> {
        val obj = call("org_memberships")
        // A reply without items yields an empty list rather than an exception from the loop below.
        val items = obj.optJSONArray("items") ?: JSONArray()
        return (0 until items.length()).map { membership(items.getJSONObject(it)) }
    }

    /**
     * listed defaults to true when its key is absent, while showPhone defaults to false.
     */
    fun membership(x: JSONObject) = Membership(
        orgId = x.str("orgId"), name = x.str("name"),
        district = x.str("district"), upazilaId = x.intOrNull("upazilaId"),
        listed = x.optBoolean("listed", true), status = x.str("status"),
        showPhone = x.optBoolean("showPhone"),
        requestedAt = x.optLong("requestedAt"), joinedAt = x.optLong("joinedAt"),
    )

    /** Previews an org by id when given, otherwise by invite code. */
    suspend fun preview(orgId: String?, code: String?): OrgPreview {
        val obj = JSONObject()
        if (orgId != null) obj.put("orgId", orgId) else obj.put("code", code)
        val res = call("org_preview", obj)
        return preview(res)
    }

    suspend fun showPhone(orgId: String, show: Boolean) {
        call("org_member_phone", JSONObject().put("orgId", orgId).put("show", show))
    }

    /**
     * memberRule falls back to "review" when absent, and mine stays null unless it is non-blank
     * text.
     */
    fun preview(res: JSONObject) =
        OrgPreview(
            orgId = res.str("orgId"), name = res.str("name"),
            district = res.str("district"), upazilaId = res.intOrNull("upazilaId"),
            memberRule = res.optString("memberRule", "review"), mine = textOrNull(res, "mine"),
        )

    suspend fun setRule(id: String, rule: String) {
        call("org_settings_set", JSONObject().put("id", id).put("memberRule", rule))
    }

    suspend fun remove(id: String, uid: String) {
        call("org_member_remove", JSONObject().put("id", id).put("uid", uid))
    }

    /** Extracts the invite code from a path of the form org/<code>, or null if it isn't one. */
    fun codeOf(path: List<String>): String? =
        path.takeIf { it.size >= 2 && it[0] == "org" }?.get(1)?.lowercase(Locale.ROOT)
            ?.takeIf { Pattern.compile("^[a-z0-9]{6,16}$").matcher(it).matches() }

    suspend fun link(id: String, renew: Boolean = false): String {
        val obj = JSONObject().put("id", id)
        // renew is sent only when true, and the method returns the code field of the reply.
        if (renew) obj.put("renew", true)
        val res = call("org_link", obj)
        return res.str("code")
    }

    fun joinUrl(code: String) = "https://community.example/org/$code"

    fun page(res: JSONObject): MemberPage {
        // Missing counts or byGroup objects are replaced by empty ones, so every count then reads
        // as 0.
        val c = res.optJSONObject("counts") ?: JSONObject()
        val byGroup = c.optJSONObject("byGroup") ?: JSONObject()
        val items = res.optJSONArray("items") ?: JSONArray()
        // byGroup gets exactly one entry per group in ListingExtras.GROUPS, each defaulting to 0.
        // Groups the server omits still appear, and keys outside that list are dropped.
        val counts = MemberCounts(
            active = c.optInt("active"),
            requested = c.optInt("requested"),
            canDonate = c.optInt("canDonate"),
            byGroup = ListingExtras.GROUPS.associateWith { byGroup.optInt(it) },
        )
        // Items are parsed in array order with member, and next is read from the reply through
        // intOrNull.
        return MemberPage(counts, (0 until items.length()).map { member(items.getJSONObject(it)) }, res.intOrNull("next"))
    }

    /**
     * A JSON null, a missing key (optString gives an empty string) and whitespace-only text all
     * come back as null.
     */
    private fun textOrNull(o: JSONObject, key: String): String? =
        if (o.isNull(key)) null else o.optString(key).takeIf { it.isNotBlank() }
}
