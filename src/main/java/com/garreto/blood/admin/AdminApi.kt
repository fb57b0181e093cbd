/*
 * Wraps the admin actions of the community endpoint as suspend functions. Each public method
 * builds a JSONObject request and sends it through call, which adds the action name and posts it
 * with ServerApi.post. The JSON reply is then mapped into typed models. The object keeps no state,
 * so calls can be made in any order. Most reads use lenient opt accessors, so missing keys become
 * empty strings, zeros or empty lists rather than errors. overview() handles a reply made of
 * several sections, each of which can fail on its own; failed sections show up as null counts and
 * as an error set.
 */
package com.garreto.blood.admin

import com.garreto.blood.account.CorrectionRequest
import com.garreto.blood.account.DeletePreview
import com.garreto.blood.community.ReportedItem
import com.garreto.blood.core.Features
import com.garreto.blood.core.Rules
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.tr
import com.garreto.blood.support.TicketMessage
import org.json.JSONArray
import org.json.JSONObject

/**
 * Thin client for the admin_* actions of /api/community.
 * Every call sends `action: "admin_…"`.
 */
object AdminApi {

    /**
     * put changes the given object and returns it. A caller-supplied JSONObject (as in
     * emergencyCreate) therefore carries the action key afterwards, and any action key it already
     * had is overwritten.
     */
    private suspend fun call(action: String, json: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", json.put("action", action))

    /**
     * Shared by findUsers and user. Missing keys map to "" for the strings and false for disabled.
     */
    private fun brief(j: JSONObject) = AdminUserBrief(
        uid = j.optString("uid"),
        name = j.optString("name"),
        email = j.optString("email"),
        phone = j.optString("phone"),
        district = j.optString("district"),
        disabled = j.optBoolean("disabled"),
    )

    /**
     * A missing section, or a section without an items array, yields an empty array. On its own, a
     * failed section therefore looks like zero rows; sectionCount uses sectionError to tell the
     * two apart.
     */
    private fun JSONObject.items(key: String): JSONArray =
        optJSONObject(key)?.optJSONArray("items") ?: JSONArray()

    /**
     * Entries that are not objects are skipped. For example, [{…}, 5, {…}] yields two objects, so
     * the list can be shorter than length().
     */
    private fun JSONArray.objs(): List<JSONObject> =
        (0 until length()).mapNotNull { optJSONObject(it) }

    /**
     * Per-section failure state: returns the section's "error" string if it
     * is present and not blank, else null.
     */
    private fun JSONObject.sectionError(key: String): String? =
        optJSONObject(key)?.optString("error")?.takeIf { it.isNotBlank() }

    // null = unknown (the section failed)
    private fun JSONObject.sectionCount(key: String): Int? =
        if (sectionError(key) != null) null else items(key).length()

    // count for a counts.items bucket — null when the counts bundle itself failed or is missing
    private fun countOrUnknown(countsError: Boolean, counts: JSONObject?, field: String): Int? =
        if (countsError || counts == null) null else counts.optJSONObject("items")?.optInt(field, 0) ?: 0

    /**
     * One admin_overview request returns every section at once. This method turns the sections
     * into the report, ticket and correction lists, the badge counts and the set of failed
     * sections.
     */
    suspend fun overview(): AdminOverview {
        val o = call("admin_overview", JSONObject().put("panel", true))
        val counts = o.optJSONObject("counts")
        // True only when counts exists and carries a non-blank error. A missing counts object
        // leaves this false, but countOrUnknown still treats null counts as unknown.
        val countsError = counts?.optString("error")?.isNotBlank() == true
        // Provider-kind reports are left out here and only counted in the
        // "Reports on doctors" badge below.
        val allReports = o.items("reports").objs()
        // The number of provider rows is recovered later as allReports.size - reported.size. For
        // example, 5 reports with 2 of kind provider give 3 items here and a badge count of 2.
        val reported = allReports.filter { it.optString("kind") != "provider" }.map {
            ReportedItem(
                targetPath = it.optString("targetPath"),
                kind = it.optString("kind"),
                count = it.optInt("count"),
                text = it.optString("text"),
                authorName = it.optString("authorName"),
                // JSON null or a blank value -> null
                reportedUid = if (it.isNull("reportedUid")) null else it.optString("reportedUid").takeIf { s -> s.isNotBlank() },
                reportedRole = if (it.isNull("reportedRole")) null else it.optString("reportedRole").takeIf { s -> s.isNotBlank() },
            )
        }
        // A missing messages array gives an empty list. A message counts as from the admin only
        // when "from" is exactly "admin". A missing at timestamp becomes 0.
        val tickets = o.items("tickets").objs().map { t ->
            AdminTicket(
                id = t.optString("id"), category = t.optString("category"),
                name = t.optString("name"),
                email = t.optString("email"),
                messages = (t.optJSONArray("messages") ?: JSONArray()).objs()
                    .map { TicketMessage(it.optString("from") == "admin", it.optString("text"), it.optLong("at")) },
                updatedAt = t.optLong("updatedAt"),
            )
        }
        // isNull is also true when the key is absent, so both a JSON null and a missing millis
        // field end up as null here. createdAtMillis falls back to 0 instead.
        val corrections = o.items("corrections").objs().map { c ->
            CorrectionRequest(
                id = c.optString("id"), uid = c.optString("uid"), name = c.optString("name"),
                currentMillis = if (c.isNull("currentMillis")) null else c.optLong("currentMillis"),
                requestedMillis = if (c.isNull("requestedMillis")) null else c.optLong("requestedMillis"),
                reason = c.optString("reason"), createdAtMillis = c.optLong("createdAtMillis"),
            )
        }
        // Read once and reused for the four payment badges below.
        val manualPay = Features.on("pay_manual")
        // Badge label to pending count; a null count means unknown (the
        // section or the counts bundle failed). Feature-gated badges are
        // dropped when their feature is off.
        val badges = listOfNotNull(
            tr("Badges (doctor, nurse\u2026)",
                "\u09ac\u09cd\u09af\u09be\u099c (\u09a1\u09be\u0995\u09cd\u09a4\u09be\u09b0, \u09a8\u09be\u09b0\u09cd\u09b8\u2026)") to o.sectionCount("badges"),
            tr("Pharmacies", "\u09ab\u09be\u09b0\u09cd\u09ae\u09c7\u09b8\u09bf") to o.sectionCount("pharmacies"),
            tr("Ambulances",
                "\u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8") to o.sectionCount("ambulances"),
            tr("Blood banks", "\u09ac\u09cd\u09b2\u09be\u09a1 \u09ac\u09cd\u09af\u09be\u0982\u0995") to o.sectionCount("bloodBanks"),
            tr("Labs", "\u09b2\u09cd\u09af\u09be\u09ac") to o.sectionCount("labs"),
            tr("New hospitals",
                "\u09a8\u09a4\u09c1\u09a8 \u09b9\u09be\u09b8\u09aa\u09be\u09a4\u09be\u09b2") to o.sectionCount("hospitalRequests"),
            // provider-kind reports; unknown when the reports section itself failed
            tr("Reports on doctors",
                "\u09a1\u09be\u0995\u09cd\u09a4\u09be\u09b0\u09c7\u09b0 \u09ac\u09bf\u09b0\u09c1\u09a6\u09cd\u09a7\u09c7 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f") to
                (if (o.sectionError("reports") != null) null else (allReports.size - reported.size)),
            tr("Receipt complaints",
                "\u09b0\u09b8\u09bf\u09a6\u09c7\u09b0 \u0985\u09ad\u09bf\u09af\u09cb\u0997") to countOrUnknown(countsError, counts, "invoiceReports"),
            tr("Lab report objections",
                "\u09b2\u09cd\u09af\u09be\u09ac\u09c7 \u0986\u09aa\u09a4\u09cd\u09a4\u09bf") to countOrUnknown(countsError, counts, "labObjections"),
            (tr("Online appointment reports",
                "\u0985\u09a8\u09b2\u09be\u0987\u09a8 \u0985\u09cd\u09af\u09be\u09aa\u09af\u09bc\u09c7\u09a8\u09cd\u099f\u09ae\u09c7\u09a8\u09cd\u099f\u09c7\u09b0 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f") to
                countOrUnknown(countsError, counts, "apptReports")).takeIf { Features.on("online_chamber") },
            (tr("Call reports",
                "\u0995\u09b2\u09c7\u09b0 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f") to
                countOrUnknown(countsError, counts, "callReports")).takeIf { Features.on("calls_audio") },
            (tr("Message reports",
                "\u09ae\u09c7\u09b8\u09c7\u099c\u09c7\u09b0 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f") to
                countOrUnknown(countsError, counts, "chatReports")).takeIf { Features.on("chat") },
            (tr("Payment reports",
                "\u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f") to
                countOrUnknown(countsError, counts, "payReports")).takeIf { manualPay },
            (tr("Frozen payment numbers",
                "\u0986\u099f\u0995\u09be\u09a8\u09cb \u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f \u09a8\u09ae\u09cd\u09ac\u09b0") to
                countOrUnknown(countsError, counts, "payFrozen")).takeIf { manualPay },
            (tr("Refunds owed over 7 days",
                "\u09ed \u09a6\u09bf\u09a8\u09c7\u09b0 \u09ac\u09c7\u09b6\u09bf \u09ab\u09c7\u09b0\u09a4 \u09aa\u09be\u0993\u09a8\u09be") to
                countOrUnknown(countsError, counts, "refundsOverdue")).takeIf { manualPay },
            (tr("Payments unconfirmed for 72 hours",
                "\u09ed\u09e8 \u0998\u09a3\u09cd\u099f\u09be\u09af\u09bc \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u09a8\u09be \u09b9\u0993\u09af\u09bc\u09be \u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f") to
                countOrUnknown(countsError, counts, "claimsOld")).takeIf { manualPay },
        )
        // sections whose data failed to load
        val sectionErrors = setOf("reports", "tickets", "corrections").filter { o.sectionError(it) != null }.toSet()
        // sectionErrors covers only reports, tickets and corrections. Failures in the other badge
        // sections show only as null counts in badges.
        return AdminOverview(reported, tickets, corrections, badges, sectionErrors)
    }

    /** Cross-user name/phone/email lookup; passes q through and maps the rows. */
    suspend fun findUsers(q: String): List<AdminUserBrief> {
        // Reads items at the top level of the reply, unlike the nested section items in overview.
        // A missing array gives an empty list.
        return (call("admin_user_find", JSONObject().put("q", q)).optJSONArray("items") ?: JSONArray()).objs().map(::brief)
    }

    suspend fun user(uid: String): AdminUserView {
        // getJSONObject throws a JSONException when the reply has no user object, whereas most
        // reads in this object fall back to defaults.
        val u = call("admin_user", JSONObject().put("uid", uid)).getJSONObject("user")
        // Without a provider object, suspended stays null, which is distinct from false.
        val provider = u.optJSONObject("provider")
        // Without a deletion object, deleteAt is null, deleteHeld is false and deleteFailures is
        // 0. A deleteAt of 0 or less is also turned into null.
        val del = u.optJSONObject("deletion")
        return AdminUserView(
            user = brief(u),
            suspended = provider?.optBoolean("suspended"),
            // optString(key) would return the literal string "null" for a JSON null
            suspendReason = if (provider == null || provider.isNull("suspendReason")) "" else provider.optString("suspendReason"),
            isOwner = u.optBoolean("isOwner"),
            deleteAt = del?.optLong("deleteAt")?.takeIf { it > 0 },
            deleteHeld = del?.optString("lastError") == "refund_owed",
            deleteFailures = del?.optInt("failures") ?: 0,
        )
    }

    /**
     * Runs an admin_user_action op. [op] is a server-side key, not a
     * localized string.
     */
    suspend fun userAction(uid: String, op: String, reason: String = "") {
        // reason is always sent; it is the empty string when the caller gives none.
        call("admin_user_action", JSONObject().put("uid", uid).put("op", op).put("reason", reason))
    }

    suspend fun ticketMessages(id: String): List<TicketMessage> {
        // Throws when the reply has no item object. Messages are mapped with the same rules as the
        // tickets in overview.
        return (call("admin_ticket", JSONObject().put("id", id))
            .getJSONObject("item").optJSONArray("messages") ?: JSONArray()).objs()
            .map { TicketMessage(it.optString("from") == "admin", it.optString("text"), it.optLong("at")) }
    }

    suspend fun ticketReply(id: String, text: String?, close: Boolean) {
        // close is always sent. text is added only when it is non-null and not blank, so a ticket
        // can be closed without a reply.
        call("admin_ticket_reply", JSONObject().put("id", id).put("close", close)
            .apply { if (!text.isNullOrBlank()) put("text", text) })
    }

    /** Loads the deletion-impact preview: a dry run of the delete_schedule op. */
    suspend fun deletePreview(uid: String): DeletePreview =
        DeletePreview.parse(call("admin_user_action", JSONObject().put("uid", uid)
            .put("op", "delete_schedule").put("dryRun", true)))

    /** Creates an emergency from the caller-built [body], sent as confirmed; returns how many were notified. */
    suspend fun emergencyCreate(body: JSONObject): Int =
        call("admin_emergency_create", body.put("confirmed", true)).optInt("notified")

    suspend fun emergencies(): List<AdminEmergency> {
        // A missing items array gives an empty list. Each emergency's groups object defaults to
        // empty, which leaves it with no groups.
        return (call("admin_emergencies").optJSONArray("items") ?: JSONArray()).objs().map { e ->
            val g = e.optJSONObject("groups") ?: JSONObject()
            // groups follow the order of Rules.BLOOD_GROUPS, not the order in the reply. Only
            // groups present in the reply appear, each as (group, need, coming), with missing
            // numbers read as 0.
            AdminEmergency(
                id = e.optString("id"), hospitalName = e.optString("hospitalName"),
                district = e.optString("district"),
                groups = Rules.BLOOD_GROUPS.mapNotNull { bg -> g.optJSONObject(bg)?.let { Triple(bg, it.optInt("need"), it.optInt("coming")) } },
                live = e.optBoolean("live"), endsAt = e.optLong("endsAt"), waves = e.optInt("waves"),
            )
        }
    }

    /**
     * Returns the notified count from the reply, or 0 when it is absent.
     */
    suspend fun emergencyMore(id: String): Int =
        call("admin_emergency_more", JSONObject().put("id", id)).optInt("notified")

    /**
     * Returns the raw reply without mapping it, leaving the caller to read any fields.
     */
    suspend fun emergencyClose(id: String): JSONObject =
        call("admin_emergency_close", JSONObject().put("id", id))
}
