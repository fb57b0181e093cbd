/*
 * Builds JSON payloads for package sales, package types, visit attachment and appointment
 * proposals, and sends each one through the private call helper to ServerApi.post on
 * /api/community, tagged with an action. It then maps the JSON replies into models through sale,
 * type, proposal and provider. The shared helpers doctor, objs, texts, dblN and intN let missing
 * or null fields fall back to defaults instead of throwing. The object keeps no state between
 * calls. typeBody and sellBody are internal builders kept apart from the network step, so a
 * payload can be built without sending it.
 */
package com.garreto.blood.doctor.packages

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import com.garreto.blood.invoice.InvoiceApi
import org.json.JSONArray
import org.json.JSONObject

/**
 * প্যাকেজ-সেবা ও অ্যাপয়েন্টমেন্ট-প্রস্তাবের API ক্লায়েন্ট। সব কল `/api/community`-এ
 * `action` সহ [ServerApi.post] দিয়ে যায়।
 */
object PkgApi {

    // ─────────────────── ডাক্তারের দৃষ্টিতে প্যাকেজ list ───────────────────

    private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject {
        // JSONObject.put changes the given object and returns it, so the caller's body gains the
        // action key. Any action key already in the body is replaced.
        val payload = body.put("action", action)
        return ServerApi.post("/api/community", payload)
    }

    /** `pro_packages` (`{doctorUid?, status}` ⇒ `{items, counts}`)। */
    suspend fun list(doctorUid: String?, status: String?): PkgList {
        // org.json's put with a null value removes the key, so a null status is left out of the
        // payload instead of being sent as null.
        val payload = doctor(JSONObject(), doctorUid)
            .put("status", status)
        val data = call("pro_packages", payload)

        // A reply without counts is treated as an empty object, so optInt gives 0 for running,
        // ended and endingSoon.
        val counts = data.optJSONObject("counts") ?: JSONObject()
        return PkgList(
            objs(data.optJSONArray("items")).map { sale(it) },
            counts.optInt("running"),
            counts.optInt("ended"),
            counts.optInt("endingSoon"),
        )
    }

    /** `pro_package_get` (`{doctorUid?, id}` ⇒ `{sale}`)। */
    suspend fun get(doctorUid: String?, id: String?): PkgSale {
        val payload = doctor(JSONObject(), doctorUid)
            .put("id", id)
        val data = call("pro_package_get", payload)

        // A reply without sale maps an empty object, so the caller gets a PkgSale built from no
        // fields rather than an exception.
        val s = data.optJSONObject("sale") ?: JSONObject()
        return sale(s)
    }

    // ─────────────────── রোগীর দৃষ্টিতে প্যাকেজ list ───────────────────

    /** `my_packages` ⇒ `{items}`। */
    suspend fun mine(): List<PkgSale> {
        val data = call("my_packages")

        val arr = objs(data.optJSONArray("items"))
        return arr.map { sale(it) }
    }

    // ─────────────────── অ্যাপয়েন্টমেন্ট-প্রস্তাব ───────────────────

    /** `appt_propose` — প্রেসক্রিপশন ধরে নতুন প্রস্তাব পাঠায় ⇒ `{proposal}`। */
    suspend fun propose(rxId: String, chamberKey: String, date: String, time: String): Proposal {
        val payload = JSONObject()
            .put("rxId", rxId)
            .put("chamberKey", chamberKey)
            .put("date", date)
            .put("time", time)
        val data = call("appt_propose", payload)

        val p = data.optJSONObject("proposal") ?: JSONObject()
        return proposal(p)
    }

    /**
     * `appt_proposals` ⇒ `{items}` — `forProvider` হলে ডাক্তারের দিক, নাহলে রোগীর দিক;
     * `rxId` দিলে সেই প্রেসক্রিপশনের প্রস্তাবগুলোই।
     */
    suspend fun proposals(forProvider: Boolean, rxId: String? = null): List<Proposal> {
        val payload = JSONObject()
            .put("side", if (forProvider) "provider" else "patient")
        // Without rxId the filter key is absent from the payload, and only the side decides which
        // proposals are asked for.
        if (rxId != null) payload.put("rxId", rxId)
        val data = call("appt_proposals", payload)

        return objs(data.optJSONArray("items")).map { proposal(it) }
    }

    /** প্রস্তাবের JSON → [Proposal]। */
    fun proposal(p: JSONObject): Proposal {
        return Proposal(
            str(p, "id"),
            str(p, "status"),
            str(p, "date"),
            str(p, "time"),
            str(p, "chamberKey"),
            str(p, "chamber"),
            str(p, "chamberBn"),
            p.optBoolean("online"),
            str(p, "appointmentId"),
            InvoiceApi.time(p, "createdAt"),
            provider(p.optJSONObject("provider")),
            str(p, "forName"),
            p.optBoolean("canAnswer"),
            p.optJSONObject("package")?.let {
                // The package block is optional, so proposal.package is null when the reply has
                // none. A missing left defaults to 0 through optInt.
                ProposalPkg(str(it, "saleId"), str(it, "name"), it.optInt("left"), str(it, "validUntil"))
            },
            str(p, "patientName"),
            str(p, "rxId"),
        )
    }

    // ─────────────────── প্যাকেজ→ভিজিট — “এটাই সেই প্যাকেজটা” ───────────────────

    /** `pro_package_attach` — অ্যাপয়েন্টমেন্ট বা ওয়াক-ইন ভিজিটকে একটা প্যাকেজ বিক্রির সাথে যুক্ত করা। */
    suspend fun attach(doctorUid: String?, saleId: String?, appointmentId: String?, walkinId: String?) {
        val payload = doctor(JSONObject(), doctorUid)
            .put("saleId", saleId)
        // Only one visit key is sent, and appointmentId wins when both ids are given. If both are
        // null, put with null leaves walkinId out entirely.
        if (appointmentId != null) payload.put("appointmentId", appointmentId) else payload.put("walkinId", walkinId)
        call("pro_package_attach", payload)

    }

    /** `pro_package_detach` — অ্যাপয়েন্টমেন্ট বা ওয়াক-ইন ভিজিট থেকে প্যাকেজ খুলে নেওয়া। */
    suspend fun detach(doctorUid: String?, appointmentId: String?, walkinId: String?) {
        val payload = doctor(JSONObject(), doctorUid)
        // Uses the same precedence as attach: appointmentId if present, otherwise walkinId, which
        // is dropped when null.
        if (appointmentId != null) payload.put("appointmentId", appointmentId) else payload.put("walkinId", walkinId)
        call("pro_package_detach", payload)
    }

    /** `appt_proposal_answer` — হ্যাঁ হলে `yes`, নাহলে `other`; ফেরত সিরিয়াল ও পেমেন্ট-রিকোয়েস্ট id। */
    suspend fun answer(id: String, accepted: Boolean): AnswerResult {
        val payload = JSONObject()
            .put("id", id)
            .put("answer", if (accepted) "yes" else "other")
        val data = call("appt_proposal_answer", payload)

        // Serial and payRequestId are normalised to null when they carry no usable value. For
        // example, serial 0 or a missing serial becomes null, while 7 stays 7, and a blank
        // payRequestId becomes null.
        val serial = intN(data, "serial")
        val payRequestId = str(data, "payRequestId")
        return AnswerResult(
            if (serial != null && serial > 0) serial else null,
            payRequestId.ifBlank { null },
        )
    }

    /** `appt_proposal_cancel` — প্রস্তাব তুলে নেওয়া। */
    suspend fun cancel(id: String) {
        call("appt_proposal_cancel", JSONObject().put("id", id))
    }

    // ─────────────────── ডাক্তারের নিজস্ব প্যাকেজ-টাইপ ক্যাটালগ (pro_package_type_*) ───────────────────

    /** `pro_package_types` ⇒ `{items, max}`; `max` না থাকলে 30। */
    suspend fun types(doctorUid: String? = null): Pair<List<PkgType>, Int> {
        val payload = doctor(JSONObject(), doctorUid)
        val data = call("pro_package_types", payload)

        val items = objs(data.optJSONArray("items")).map { type(it) }
        // optInt falls back to 30 when max is absent or not numeric, and items is an empty list
        // when the array is missing.
        val max = data.optInt("max", 30)
        return items to max
    }

    /** `pro_package_type_save` — সৃষ্টি (`id` ফাঁকা/নাই) বা একই `id`-তে সম্পাদনা ⇒ `{item}`। */
    suspend fun typeSave(
        id: String?,
        name: String,
        sessions: Int,
        price: Double,
        validDays: Int,
        refundRule: String,
        active: Boolean,
    ): PkgType {
        // Delegates payload shaping to typeBody, so create versus edit is decided there by whether
        // id is blank.
        val payload = typeBody(id, name, sessions, price, validDays, refundRule, active)
        val data = call("pro_package_type_save", payload)

        val item = data.optJSONObject("item") ?: JSONObject()
        return type(item)
    }

    /** `id` ফাঁকা/নাল হলে সৃষ্টি, নাহলে ওই id-তে সম্পাদনা; নাম ও ফেরতের নীতি ছেঁটে পাঠানো হয়। */
    internal fun typeBody(
        id: String?,
        name: String,
        sessions: Int,
        price: Double,
        validDays: Int,
        refundRule: String,
        active: Boolean,
    ): JSONObject {
        val p = JSONObject()
        // A blank id such as "  " is left out, so the request has the same shape as one with no
        // id, which is the create case.
        if (!id.isNullOrBlank()) p.put("id", id)
        // Name and refundRule are trimmed before sending, so " Gold " is stored as "Gold". Numbers
        // and the active flag are sent as given.
        p.put("name", name.trim())
            .put("sessions", sessions)
            .put("price", price)
            .put("validDays", validDays)
            .put("refundRule", refundRule.trim())
            .put("active", active)
        return p
    }

    /** `pro_package_sell` — প্যাকেজ বিক্রি ⇒ `{created, sale, invoice, payRequestError}`। */
    suspend fun sell(
        doctorUid: String?, typeId: String, appointmentId: String?, walkinId: String?,
        online: Boolean, payments: JSONArray?, useNow: Boolean,
    ): SellResult {
        val payload = sellBody(doctorUid, typeId, appointmentId, walkinId, online, payments, useNow)
        val data = call("pro_package_sell", payload)

        // When the reply lacks created, the result reports a new sale instead of a reused one.
        val created = data.optBoolean("created", true)   // না থাকলে নতুন বিক্রি ধরা হয়
        // sale stays null when the reply has no sale object, unlike get, which maps an empty
        // object.
        val sale = data.optJSONObject("sale")?.let { sale(it) }
        val invoice = InvoiceApi.invoiceIn(data)
        val payRequestError = str(data, "payRequestError")
        return SellResult(
            created,
            sale,
            invoice,
            payRequestError,
        )
    }

    internal fun sellBody(doctorUid: String?, typeId: String, appointmentId: String?, walkinId: String?,
                         online: Boolean, payments: JSONArray?, useNow: Boolean): JSONObject {
        val p = doctor(JSONObject(), doctorUid).put("typeId", typeId)
        // appointmentId takes precedence over walkinId. With neither one, no visit key is sent and
        // the sale is not tied to a visit.
        when {
            appointmentId != null -> p.put("appointmentId", appointmentId)
            walkinId != null -> p.put("walkinId", walkinId)
        }
        // অনলাইন হলে "online", নাহলে ডেস্কে — তখনই শুধু payments যায়।
        p.put("pay", if (online) "online" else "desk")
        // Payments go only with desk payment. With online set to true, any payments passed in are
        // dropped.
        if (!online && payments != null) p.put("payments", payments)
        p.put("useNow", useNow)
        return p
    }

    // ─────────────────── মডেল ও ম্যাপার ───────────────────

    fun type(p: JSONObject): PkgType = PkgType(
        str(p, "id"),
        str(p, "name"),
        p.optInt("sessions"),
        dblN(p, "price") ?: 0.0,
        p.optInt("validDays"),
        str(p, "refundRule"),
        p.optBoolean("active", true),
        p.optInt("sold"),
    )

    /**
     * Returns null when the provider block is missing, so the models see an absent provider rather
     * than empty fields.
     */
    private fun provider(p: JSONObject?): PkgProvider? =
        p?.let { PkgProvider(str(it, "uid"), str(it, "name"), str(it, "type"), str(it, "typeLabel"), str(it, "typeLabelEn")) }

    /** বিক্রির JSON → [PkgSale]; `status` ফাঁকা হলে `running`। */
    fun sale(o: JSONObject): PkgSale {
        // A blank status is replaced by "running" further down, so callers never see an empty
        // status.
        val status = str(o, "status")
        val patient = o.optJSONObject("patient")?.let {
            PkgPatient(str(it, "name"), str(it, "memberId"), str(it, "phone"), str(it, "key"))
        }
        // visits is null when the array is absent, which is different from an empty list. Each
        // serial of 0 or less becomes null, for example 0 becomes null and 3 stays 3.
        val visits = o.optJSONArray("visits")?.let { objs(it) }?.map { v ->
            val serial = intN(v, "serial")
            PkgVisit(
                str(v, "appointmentId"),
                str(v, "walkinId"),
                str(v, "date"),
                if (serial != null && serial > 0) serial else null,
                v.optBoolean("used"),
                v.optBoolean("live"),
            )
        }
        // Every argument is positional, so this order must match PkgSale's parameter order
        // exactly. A swap between same-typed fields would compile without error. price falls back
        // to 0.0, while paid and due stay nullable.
        return PkgSale(
            str(o, "id"),
            str(o, "typeId"),
            str(o, "name"),
            o.optInt("sessions"),
            o.optInt("used"),
            o.optInt("left"),
            o.optInt("booked"),
            o.optInt("returned"),
            dblN(o, "price") ?: 0.0,
            str(o, "validUntil"),
            intN(o, "daysLeft"),
            InvoiceApi.time(o, "soldAt"),
            if (status.isBlank()) "running" else status,
            str(o, "refundRule"),
            str(o, "invoiceId"),
            dblN(o, "paid"),
            dblN(o, "due"),
            str(o, "payRequestId"),
            str(o, "payStatus"),
            texts(o.optJSONArray("visitIds")),
            patient,
            visits,
            str(o, "forName"),
            provider(o.optJSONObject("provider")),
            texts(o.optJSONArray("appointmentIds")),
        )
    }

    /** অনুপস্থিত, `null` বা NaN হলে null। */
    private fun dblN(o: JSONObject, key: String): Double? {
        // Both a missing key and an explicit JSON null give null. The has check is needed because
        // optDouble on a missing key returns NaN and not an exception.
        if (o.has(key) && !o.isNull(key)) {
            val d = o.optDouble(key)
            // optDouble yields NaN for values it cannot parse, such as "abc", so those also map to
            // null instead of leaking NaN.
            if (!d.isNaN()) return d
        }
        return null
    }

    /** অনুপস্থিত বা `null` হলে null। */
    private fun intN(o: JSONObject, key: String): Int? =
        if (o.has(key) && !o.isNull(key)) o.optInt(key) else null

    /** অ্যারের অবজেক্টগুলো; অবজেক্ট নয় এমন উপাদান বাদ। */
    private fun objs(arr: JSONArray?): List<JSONObject> {
        if (arr == null) return emptyList()
        // mapNotNull keeps only object elements, so [{…}, 5, null] gives a list of one.
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
    }

    /** অ্যারের স্ট্রিংগুলো; ফাঁকাগুলো বাদ। */
    private fun texts(arr: JSONArray?): List<String> {
        if (arr == null) return emptyList()
        // Blank or whitespace-only entries are filtered out, so an id list never contains empty
        // ids.
        return (0 until arr.length()).map { arr.optString(it) }.filter { !it.isBlank() }
    }

    /** `doctorUid` থাকলে তবেই যোগ হয়। */
    private fun doctor(o: JSONObject, doctorUid: String?): JSONObject {
        // Only a null doctorUid is skipped, so a blank string is still sent. The same object is
        // returned so that put calls can be chained onto it.
        if (doctorUid != null) o.put("doctorUid", doctorUid)
        return o
    }

}
