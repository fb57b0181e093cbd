/*
 * Wraps prescription, pharmacy, lab-order and doctor-review requests as named actions posted to
 * one community endpoint, and turns the JSON replies into the app's model objects. Each public
 * call builds a JSONObject body and hands it to call. Where a result is parsed, the reply is cast
 * to JSONObject and its nested objects go through shared parsers such as lab, labOrder, pharmRx,
 * pharmOrder and pharmOption. The intN, dblN and longN readers decide which absent or odd numbers
 * become null; plain optInt and optLong reads fall back to 0 instead. The object keeps no fields
 * of its own. labMine passes its reply to StaffSession.sync, and labSave, for a new lab, passes
 * the new id to ShopSel.set.
 */
package com.garreto.blood.rx

import com.garreto.blood.account.VerifyDocs
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.net.ShopSel
import com.garreto.blood.doctor.str
import com.garreto.blood.doctor.strings
import com.garreto.blood.lab.HomeRequest
import com.garreto.blood.lab.LabHome
import com.garreto.blood.lab.LabOption
import com.garreto.blood.lab.LabOptions
import com.garreto.blood.lab.LabPrices
import com.garreto.blood.lab.PriceItem
import com.garreto.blood.lab.PriceSnap
import com.garreto.blood.lab.PriceSummary
import com.garreto.blood.lab.SnapItem
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.work.ChangeFlags
import com.garreto.blood.work.SegList
import com.garreto.blood.work.StaffSession
import com.garreto.blood.work.WorkSegs
import org.json.JSONArray
import org.json.JSONObject

/**
 * Prescription, pharmacy and lab calls over the community action endpoint.
 */
object RxNet {
    /**
     * Every action goes through here. The action name is written into the given body, so a
     * caller's JSONObject is changed in place. The default argument is evaluated on each call, so
     * each call without a body gets a fresh empty one. The reply is typed Any; callers that parse
     * it cast to JSONObject, and that cast throws ClassCastException if the reply is some other
     * value.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): Any {
        // put returns the same JSONObject, so the body sent is the caller's object with "action"
        // added or replaced.
        return ServerApi.post("/api/community", body.put("action", action))
    }

    /** JSON number present → value; JSON null or absent → null. */
    private fun intN(o: JSONObject, key: String): Int? =
        if (o.isNull(key) || !o.has(key)) null else o.optInt(key)

    /** Same rule as intN; a NaN value also gives null. */
    private fun dblN(o: JSONObject, key: String): Double? =
        if (o.isNull(key) || !o.has(key)) null
        else o.optDouble(key).takeUnless { it.isNaN() }

    /** Same rule as intN; only positive values are kept. */
    private fun longN(o: JSONObject, key: String): Long? =
        if (o.isNull(key) || !o.has(key)) null
        else o.optLong(key).takeIf { it > 0L }

    /**
     * Keeps only the object entries of an array. A null array gives an empty list, and numbers,
     * strings or JSON null entries are skipped, so an array of one object, a 3 and a null yields
     * one element.
     */
    private fun objs(a: JSONArray?): List<JSONObject> =
        a?.let { arr -> (0 until arr.length()).mapNotNull { arr.optJSONObject(it) } }.orEmpty()

    /**
     * Builds a Lab from one listing object. It is reused for lab lists, the user's own labs and
     * each entry of labOptions.
     */
    private fun lab(o: JSONObject): Lab {
        // A lab without a "prices" object gets prices = null rather than an empty summary.
        val pr = o.optJSONObject("prices")
        // facilityId is null when blank. open24 has three states: it is null when the key is
        // absent or JSON null. closedUntil falls back to 0. pendingForm runs the object returned
        // by ChangeFlags.withPending through this same function, so the nesting stops once
        // withPending gives null.
        return Lab(
            id = o.str("id"), name = o.str("name"), phone = o.str("phone"),
            address = o.str("address"), district = o.str("district"),
            upazilaId = intN(o, "upazilaId"),
            facilityId = o.str("facilityId").takeIf { it.isNotBlank() },
            homeCollection = o.optBoolean("homeCollection"), hours = o.str("hours"),
            licenseNo = o.str("licenseNo"),
            status = o.str("status"), statusReason = o.str("statusReason"),
            docsMissing = o.optBoolean("docsMissing"),
            docsRequested = o.optBoolean("docsRequested"),
            docsNote = o.str("docsRequestNote"),
            prices = pr?.let {
                // count and from fall back to 0 when absent. discountPct and homeFee stay null, so
                // a missing discount can be told apart from a 0 one.
                PriceSummary(
                    it.optInt("count"), it.optInt("from"),
                    intN(it, "discountPct"), intN(it, "homeFee")
                )
            },
            extras = ListingExtras.parse(o),
            openOverride = ListingExtras.override(o).first,
            overrideUntil = ListingExtras.override(o).second,
            open24 = if (o.has("open24") && !o.isNull("open24")) o.optBoolean("open24") else null,
            openAt = o.str("openAt"), closeAt = o.str("closeAt"),
            closedUntil = o.optLong("closedUntil"),
            change = ChangeFlags.parse(o),
            pendingForm = ChangeFlags.withPending(o)?.let { lab(it) }
        )
    }

    /**
     * Lists labs in a district. district is always sent, and every other filter is added only when
     * it is set.
     */
    suspend fun labs(
        district: String, facilityId: String? = null, upazilaId: Int? = null,
        sort: ListingSort? = null, lat: Double? = null, lng: Double? = null,
        openNow: Boolean = false, homeCollection: Boolean = false
    ): List<Lab> {
        val body = JSONObject().put("district", district)
        if (facilityId != null) body.put("facilityId", facilityId)
        if (upazilaId != null) body.put("upazilaId", upazilaId)
        // openNow and homeCollection are sent only when true; false leaves the key out instead of
        // sending false.
        if (openNow) body.put("openNow", true)
        if (homeCollection) body.put("homeCollection", true)
        // The sort is sent as its wire value, not its Kotlin name.
        if (sort != null) body.put("sort", sort.wire)
        // A position goes out only when both coordinates are given; a lat without lng, or the
        // reverse, is dropped.
        if (lat != null && lng != null) body.put("lat", lat).put("lng", lng)
        // A reply without "items" yields an empty list rather than an error.
        return objs((call("labs", body) as JSONObject).optJSONArray("items")).map { lab(it) }
    }

    /** This user's lab, or null when there is none. */
    suspend fun labMine(): Lab? {
        // labsMine uses the same lab_me action. Here the body has no shopId key at all.
        val o = call("lab_me") as JSONObject
        // The whole reply is passed to StaffSession.sync under "lab" before anything is parsed, so
        // the sync happens even when the user has no lab.
        StaffSession.sync("lab", o)
        // A single "lab" object wins. Otherwise the first object in "labs" is used, and null comes
        // back only when neither is present.
        return o.optJSONObject("lab")?.let { lab(it) } ?: o.optJSONArray("labs")?.optJSONObject(0)?.let { lab(it) }
    }

    suspend fun labsMine(): List<Lab> {
        // Sending shopId as explicit JSON null is the only difference from labMine's body.
        // ShopSel.ownShops then picks the lab objects out of the reply under "labs" and "lab".
        val o = call("lab_me", JSONObject().put("shopId", JSONObject.NULL)) as JSONObject
        return ShopSel.ownShops(o, "labs", "lab").map { lab(it) }
    }

    /**
     * Saves the user's lab and returns the raw reply. isNew adds "new": true, and facilityId and
     * upazilaId go as JSON null when absent rather than being omitted.
     */
    suspend fun labSave(
        facilityId: String?, name: String, district: String,
        upazilaId: Int?, address: String, licenseNo: String,
        phone: String, hours: LabHours.Value,
        homeCollection: Boolean, docs: Map<String, String>, isNew: Boolean = false
    ): JSONObject {
        // When hours.open24 is true, openAt and closeAt are sent as "" and only the flag and the
        // LabHours.text summary carry the hours. termsAccepted is always sent as true, and docs
        // are encoded by VerifyDocs.json.
        val res = call("lab_save", (if (isNew) JSONObject().put("new", true) else JSONObject())
            .put("facilityId", facilityId ?: JSONObject.NULL)
            .put("name", name).put("district", district)
            .put("upazilaId", upazilaId ?: JSONObject.NULL)
            .put("address", address)
            .put("licenseNo", licenseNo).put("phone", phone)
            .put("open24", hours.open24)
            .put("openAt", if (hours.open24) "" else hours.openAt)
            .put("closeAt", if (hours.open24) "" else hours.closeAt)
            .put("hours", LabHours.text(hours))
            .put("homeCollection", homeCollection)
            .put("termsAccepted", true)
            .put("docs", VerifyDocs.json(docs))) as JSONObject
        // For a new lab, the returned id is stored through ShopSel.set under "lab". A blank or
        // absent id skips that and returns the reply at once through the elvis return.
        if (isNew) ShopSel.set("lab", res.optString("id").takeIf { it.isNotBlank() } ?: return res)
        return res
    }

    suspend fun labPricesPublic(labId: String): LabPrices? {
        // Only labId is sent.
        val o = call("lab_prices_public", JSONObject().put("labId", labId)) as JSONObject
        // Gives null when the reply has no "prices" object.
        return o.optJSONObject("prices")?.let { prices(it) }
    }

    /**
     * A blank item code becomes null and price falls back to 0. discountPct and homeFee stay null
     * when absent.
     */
    private fun prices(o: JSONObject) = LabPrices(
        objs(o.optJSONArray("items")).map { r ->
            PriceItem(r.str("code").takeIf { it.isNotBlank() }, r.str("name"), r.optInt("price"), r.str("tat"))
        },
        intN(o, "discountPct"), intN(o, "homeFee")
    )

    /** Preview of the prescription behind a typed code. */
    suspend fun labCodePreview(code: String): LabCodePreview {
        // The reply must be a JSONObject. patientAge is null when absent. The open and last orders
        // are parsed with labOrder(JSONObject) only when their objects are present.
        val o = call("lab_code_preview", JSONObject().put("code", code)) as JSONObject
        return LabCodePreview(
            patientName = o.str("patientName"), patientAge = intN(o, "patientAge"),
            patientGender = o.str("patientGender"),
            tests = o.optJSONArray("tests").strings(),
            open = o.optJSONObject("open")?.let { labOrder(it) },
            last = o.optJSONObject("last")?.let { labOrder(it) },
        )
    }

    /**
     * Fetches one order together with its earlier results. asUid adds the key with an empty
     * string, so only its presence carries meaning.
     */
    suspend fun labOrder(id: String, asUid: Boolean = false): LabOrder {
        val req = JSONObject().put("id", id)
        if (asUid) req.put("asUid", "")
        val o = call("lab_order_get", req) as JSONObject
        // getJSONObject throws JSONException when "item" is missing, unlike the opt reads used
        // almost everywhere else.
        val itemJ = o.getJSONObject("item")
        // Earlier results per history key, returned with the order.
        val hist = o.optJSONObject("history")?.let { h ->
            h.keys().asSequence().associateWith { k ->
                h.optJSONArray(k)?.let { a -> (0 until a.length()).mapNotNull {
                    // Each history entry keeps result, flag and time, with time 0 when absent.
                    // Non-object entries are dropped, and a key whose value is not an array maps
                    // to an empty list.
                    a.optJSONObject(it)?.let { r -> LabHist(r.str("result"), r.str("flag"), r.optLong("at")) }
                } }.orEmpty()
            }
        }.orEmpty()
        // labOrder(JSONObject) does not read history, so it is attached here with copy. Orders
        // built by other calls keep the constructor's default history.
        return labOrder(itemJ).copy(history = hist)
    }

    /**
     * Opens an order from a prescription code. tests is added only when non-null, so an empty list
     * still goes as [] while null leaves the key out. fresh is sent only when true.
     */
    suspend fun labOpenCode(code: String, tests: List<String>? = null, fresh: Boolean = false): LabOrder {
        val body = JSONObject().put("code", code)
        if (tests != null) body.put("tests", JSONArray(tests))
        if (fresh) body.put("fresh", true)
        val o = call("lab_open_code", body) as JSONObject
        // Throws JSONException if the reply has no "item".
        return labOrder(o.getJSONObject("item"))
    }

    suspend fun labForm(id: String, gender: String = ""): LabForms {
        val body = JSONObject().put("id", id)
        // gender is sent only when it is not blank.
        if (gender.isNotBlank()) body.put("gender", gender)
        val o = call("lab_form", body) as JSONObject
        // Each form keeps its test, name and parameters, and a blank code becomes null.
        val forms = objs(o.optJSONArray("forms")).map { f ->
            LabForm(
                test = f.str("test"), code = f.str("code").takeIf { c -> c.isNotBlank() },
                name = f.str("name"),
                params = objs(f.optJSONArray("params")).map { p ->
                    // numeric: the server's flag when present, else whether a low or high bound exists.
                    val lo0 = dblN(p, "low"); val hi0 = dblN(p, "high")
                    // Worked case: a param with low 3.5, no high and no "numeric" key is numeric,
                    // while one with "numeric": false stays non-numeric even with bounds. low,
                    // high, min and max use dblN, so unparseable values become null.
                    LabParam(p.str("key"), p.str("name"), p.str("unit"),
                        lo0, hi0,
                        p.str("range"), p.str("text"),
                        p.optJSONArray("options").strings(), p.optBoolean("long"),
                        numeric = if (p.has("numeric")) p.optBoolean("numeric") else
                            (lo0 != null || hi0 != null),
                        split = p.optBoolean("split"),
                        own = p.optBoolean("own"),
                        min = dblN(p, "min"), max = dblN(p, "max"))
                })
        }
        // gender and child are read from the reply rather than echoed from the request.
        return LabForms(
            forms, o.str("gender"),
            child = o.optBoolean("child"))
    }

    /**
     * note is sent only together with a reason. With reason null, a passed note is dropped:
     * labStatus(id, s, note = "n") sends just id and status.
     */
    suspend fun labStatus(id: String, status: String, reason: String? = null, note: String = ""): Any =
        call("lab_order_status", JSONObject().put("id", id).put("status", status)
            .apply { if (reason != null) put("reason", reason).put("note", note) })

    /**
     * Returns the raw reply without parsing it.
     */
    suspend fun labObject(id: String): Any =
        call("lab_report_object", JSONObject().put("id", id))

    /**
     * Submits results for an order. photos and confirmCancelled are always sent, even empty or
     * false. partial, reason, unpaid and confirmValues are added only when set. Each item carries
     * low, high and long only when present or true.
     */
    suspend fun labReport(id: String, items: List<LabResult>, note: String,
        photos: List<String>, confirmCancelled: Boolean = false, partial: Boolean = false,
        reason: String = "", unpaid: String = "", confirmValues: Boolean = false): Any? =
        call("lab_report", JSONObject().put("id", id).put("note", note)
            .put("photos", JSONArray(photos))
            .put("confirmCancelled", confirmCancelled)
            .apply { if (partial) put("partial", true) }
            .apply { if (reason.isNotBlank()) put("reason", reason) }
            .apply { if (unpaid.isNotBlank()) put("unpaid", unpaid) }
            .apply { if (confirmValues) put("confirmValues", true) }
            .put("items", JSONArray(items.map { r -> JSONObject()
                .put("test", r.test).put("result", r.result)
                .put("unit", r.unit).put("range", r.range).put("flag", r.flag)
                // group, code and key are sent only for items that carry a code.
                .also { o -> if (r.code.isNotBlank()) o
                    .put("group", r.group).put("code", r.code).put("key", r.key) }
                .also { o -> r.low?.let { o.put("low", it) } }
                .also { o -> r.high?.let { o.put("high", it) } }
                .also { o -> if (r.long) o.put("long", true) } })))
    /**
     * The reply is ignored; only a thrown error reaches the caller.
     */
    suspend fun labCalled(id: String) { call("lab_called", JSONObject().put("id", id)) }
    /**
     * Lists the lab's orders with per-segment counts.
     */
    suspend fun labOrders(): SegList<LabOrder> {
        val o = call("lab_orders") as JSONObject
        // An order whose seg is blank gets one from WorkSegs.lab, so every item has a segment
        // before counting.
        val items = objs(o.optJSONArray("items")).map { j ->
            labOrder(j).let { if (it.seg.isNotBlank()) it else it.copy(seg = WorkSegs.lab(it)) } }
        // Counts come from WorkSegs.counts, given the reply's "counts" object, the lab segment set
        // and the resolved segs of the items.
        return SegList(items, WorkSegs.counts(o.optJSONObject("counts"), WorkSegs.LAB, items.map { it.seg }))
    }
    /** Searches the lab's orders; `before` pages back and the reply's `next` is the following cursor. */
    suspend fun labOrdersSearch(q: String, before: Long? = null): Pair<List<LabOrder>, Long?> {
        // Uses the same lab_orders action as labOrders and differs only by "q" and the optional
        // cursor. before is left out for the first page.
        val body = JSONObject().put("q", q)
        if (before != null) body.put("before", before)
        val o = call("lab_orders", body) as JSONObject
        val items = objs(o.optJSONArray("items")).map { j ->
            labOrder(j).let { if (it.seg.isNotBlank()) it else it.copy(seg = WorkSegs.lab(it)) } }
        // next goes through longN, so a cursor of 0, a negative one or a missing one all come back
        // as null. A reply with "next": 1700 gives 1700L.
        return items to longN(o, "next")
    }
    /**
     * unpaid is sent only when not blank, and confirmCancelled only when true.
     */
    suspend fun labRelease(id: String, unpaid: String = "", confirmCancelled: Boolean = false): Any? =
        call("lab_report_release", JSONObject().put("id", id)
            .apply { if (unpaid.isNotBlank()) put("unpaid", unpaid) }
            .apply { if (confirmCancelled) put("confirmCancelled", true) })
    /**
     * reason is always sent, even when blank.
     */
    suspend fun labWithdraw(id: String, reason: String): Any? =
        call("lab_report_withdraw", JSONObject().put("id", id).put("reason", reason))
    /**
     * Sends only the order id.
     */
    suspend fun labOrderWithdraw(id: String): Any? =
        call("lab_order_withdraw", JSONObject().put("id", id))

    /**
     * Returns the raw reply.
     */
    suspend fun reviewDone(id: String, comment: String): Any? =
        call("review_done", JSONObject().put("id", id).put("comment", comment))

    /**
     * With set null this only reads the settings. With a value it writes them, and the reply is
     * parsed the same way in both cases.
     */
    suspend fun settings(set: ReviewSettings? = null): ReviewSettings {
        // The fee is sent only when noFee is false, after RxNetText.enDigits and trim. With noFee
        // true, any typed fee is dropped.
        val o = call("review_settings", (if (set != null) JSONObject()
            .put("set", true).put("noFee", set.noFee)
            .apply { if (!set.noFee) put("fee", RxNetText.enDigits(set.fee).trim()) } else JSONObject())) as JSONObject
        // The result comes from the reply, not from the argument, so saved values are what the
        // server echoed.
        return ReviewSettings(o.optBoolean("noFee"), o.str("fee"), o.optBoolean("payOn"), o.optBoolean("payReady"))
    }
    /**
     * Records a view of a lab listing; kind is fixed to "lab" and the reply is ignored.
     */
    suspend fun labViewed(id: String) { call("listing_viewed", JSONObject().put("kind","lab").put("id",id)) }
    /**
     * Saves reference ranges per code and key. low and high go as JSON null when absent, and unit
     * is trimmed.
     */
    suspend fun labRanges(
        items: List<LabResult>,
        ranges: Map<String, String> = emptyMap()
    ): Any? = call("lab_ranges_set", JSONObject().put("ranges", JSONArray(items.map { r ->
        JSONObject().put("code", r.code).put("key", r.key)
            .put("low", r.low ?: JSONObject.NULL).put("high", r.high ?: JSONObject.NULL)
            .put("unit", r.unit.trim())
            // Gender for the range, looked up by "code.key".
            .also { o -> ranges["${r.code}.${r.key}"]?.let { o.put("gender", it) } }
    })))

    /**
     * Parses one dispensing record.
     */
    private fun disp(o: JSONObject): Dispensing {
        val items = objs(o.optJSONArray("items"))
        // items gives (i, qty) pairs in reply order, the set of indices flagged full, and a map
        // from index to what RxGiven.parse returns, skipping entries where it gives null. If two
        // items share an index, the pair list keeps both, while the set collapses them and the map
        // keeps the later one.
        return Dispensing(
            o.str("name"), o.optLong("at"),
            items.map { it.optInt("i") to it.optInt("qty") },
            items.filter { it.optBoolean("full") }.map { it.optInt("i") }.toSet(),
            items.mapNotNull { j -> RxGiven.parse(j.optJSONObject("given"))?.let { g -> j.optInt("i") to g } }.toMap()
        )
    }

    /**
     * need and left are nullable through intN, while i, days and got fall back to 0.
     * MedAvail.parse reads the same object.
     */
    private fun med(o: JSONObject) = MedStat(
        o.optInt("i"), o.str("name"), o.str("form"), o.str("dose"), o.optInt("days"),
        intN(o, "need"), o.optInt("got"), intN(o, "left"), o.optBoolean("done"),
        MedAvail.parse(o), o.str("strength"), o.str("writtenGeneric")
    )

    private fun pharmRx(o: JSONObject): PharmRx {
        // Missing doctor or patient objects are replaced by empty ones, so the reads below run on
        // an empty object rather than on null.
        val doctor = o.optJSONObject("doctor") ?: JSONObject()
        val patient = o.optJSONObject("patient") ?: JSONObject()
        // weightKg is kept only when present and not JSON null; a non-numeric value would come
        // through optDouble as NaN. followUpPast and newerAt use longN, so 0 becomes null, while
        // ageDays and untold fall back to 0.
        return PharmRx(
            o.str("id"), o.str("code"), o.str("status"), o.optLong("createdAt"),
            doctor.str("name"), doctor.str("regNo"), patient.str("name"), intN(patient, "age"),
            objs(o.optJSONArray("medicines")).map { med(it) },
            objs(o.optJSONArray("dispensed")).map { disp(it) },
            intN(patient, "ageMonths"),
            if (!patient.isNull("weightKg") && patient.has("weightKg")) patient.optDouble("weightKg") else null,
            patient.str("allergy"), patient.optBoolean("pregnant"), patient.str("gender"),
            o.optInt("ageDays"), o.optBoolean("old"), longN(o, "followUpPast"), longN(o, "newerAt"),
            o.optBoolean("writerUnverified"), o.optInt("untold")
        )
    }

    /**
     * Parses one review positionally, so the argument order must match RxReview's constructor.
     * Times and flags fall back to 0 and false.
     */
    private fun review(o: JSONObject) = RxReview(
        o.str("id"), o.str("rxId"), o.str("labOrderId"), o.str("doctorUid"),
        o.str("doctorName"), o.str("patientName"), o.str("labName"),
        o.optJSONArray("tests").strings(), o.str("status"), o.str("fee"), o.optBoolean("noFee"),
        o.str("rejectNote"), o.str("comment"), o.optLong("updatedAt"),
        o.str("payRequestId"), o.str("payStatus")
    )

    /**
     * sentAt is null for 0 or absent, but replacedAt stays 0 when absent. The items use the same
     * result parser as reports.
     */
    private fun version(o: JSONObject) = LabVersion(
        version = o.optInt("version"), sentAt = longN(o,"sentAt"),
        replacedAt = o.optLong("replacedAt"), byName = o.str("reportedByName"),
        reason = o.str("reason"), note = o.str("note"), partial = o.optBoolean("partial"),
        pending = o.optJSONArray("pending").strings(), items = resultsOf(o.optJSONArray("items")),
        photos = o.optJSONArray("photos").strings())

    /**
     * Shared by report versions and reports. low and high use dblN, so absent or unparseable
     * bounds are null.
     */
    private fun resultsOf(arr: JSONArray?): List<LabResult> = objs(arr).map { r ->
        LabResult(r.str("test"), r.str("result"), r.str("unit"), r.str("range"), r.str("flag"),
            r.str("group"), r.str("code"), r.str("key"),
            dblN(r,"low"), dblN(r,"high"), r.optBoolean("long"))
    }

    /**
     * The central order parser, used by lab order calls, code previews, order lists and activity.
     * The cancel, withdrawn and objection objects are optional: cancel and withdraw reasons fall
     * to "", a blank objection state becomes null, and their times go through longN. billDue is
     * null when there is no bill object or no usable due.
     */
    internal fun labOrder(o: JSONObject) = LabOrder(
        id = o.str("id"), rxId = o.str("rxId"), code = o.str("code"),
        labName = o.str("labName"), patientName = o.str("patientName"),
        patientAge = intN(o, "patientAge"),
        patientGender = o.str("patientGender"),
        doctorName = o.str("doctorName"),
        tests = o.optJSONArray("tests").strings(), status = o.str("status"), createdAt = o.optLong("createdAt"),
        report = o.optJSONObject("report")?.let { reportOf(it) },
        prices = o.optJSONObject("prices")?.let { snap(it) },
        home = o.optJSONObject("home")?.let { home(it) },
        seg = o.str("seg"),
        source = o.str("source"),
        invoiceId = o.str("invoiceId"),
        reportedByName = o.str("reportedByName"),
        partial = o.optBoolean("partial"),
        pending = o.optJSONArray("pending").strings(),
        version = o.optInt("version"),
        correctedAt = longN(o,"correctedAt"),
        correctReason = o.str("correctReason"),
        billDue = o.optJSONObject("bill")?.let { j -> dblN(j, "due") },
        cancelReason = o.optJSONObject("cancel")?.let { it.str("reason") } ?: "",
        cancelNote = o.optJSONObject("cancel")?.let { it.str("note") } ?: "",
        labPhone = o.str("labPhone"),
        labAddress = o.str("labAddress"), labLicense = o.str("labLicense"),
        objection = o.optJSONObject("objection")?.let { it.str("state").ifBlank { null } },
        objectedAt = o.optJSONObject("objection")?.let { longN(it,"at") },
        withdrawnAt = o.optJSONObject("withdrawn")?.let { longN(it, "at") },
        withdrawReason = o.optJSONObject("withdrawn")?.let { it.str("reason") } ?: "",
        versions = objs(o.optJSONArray("versions")).map { v -> version(v) },
        contactOpen = o.optBoolean("contactOpen"),
        receivedAt = longN(o,"receivedAt"),
        reportDueAt = longN(o,"reportDueAt"),
        reportSeenAt = longN(o,"reportSeenAt"),
        labId = o.str("labId"),
        collector = o.optJSONObject("collector")?.let { j -> LabCollectorRef(
            j.str("staffId"), j.str("name"), longN(j,"collectedAt")) })

    /**
     * Item price, subtotal and estimate fall back to 0, while discountPct stays null when absent.
     */
    private fun snap(o: JSONObject) = PriceSnap(
        items = objs(o.optJSONArray("items")).map { r ->
            SnapItem(r.str("test"), r.str("name"), r.optInt("price"), r.str("tat"))
        },
        missing = o.optJSONArray("missing").strings(), subtotal = o.optInt("subtotal"),
        discountPct = intN(o, "discountPct"), estimate = o.optInt("estimate")
    )

    /**
     * A blank or absent status is read as "requested". fee is null when absent, while date and
     * visitDate fall back to 0.
     */
    internal fun home(o: JSONObject) = LabHome(
        status = o.str("status").ifBlank { "requested" }, date = o.optLong("date"),
        slot = o.str("slot"), note = o.str("note"), fee = intN(o, "fee"),
        visitDate = o.optLong("visitDate"), time = o.str("time"),
        confirmNote = o.str("confirmNote"), declineNote = o.str("declineNote"),
        address = o.str("address"), phone = o.str("phone")
    )

    /**
     * photoCount is read separately and falls back to 0; it is not derived from the photos list.
     */
    private fun reportOf(o: JSONObject) = LabReport(
        items = resultsOf(o.optJSONArray("items")), note = o.str("note"),
        reportedAt = o.optLong("reportedAt"), photoCount = o.optInt("photoCount"),
        photos = o.optJSONArray("photos").strings()
    )

    /**
     * Lists labs able to run a prescription's tests. tests is always sent, and upazilaId and
     * placeId are added only when given.
     */
    suspend fun labOptions(rxId: String, district: String, upazilaId: Int?,
                           tests: List<String>, placeId: String? = null): LabOptions {
        val body = JSONObject().put("rxId", rxId).put("district", district)
            .put("tests", JSONArray(tests))
        if (upazilaId != null) body.put("upazilaId", upazilaId)
        if (placeId != null) body.put("placeId", placeId)
        val o = call("rx_lab_options", body) as JSONObject
        // Each option's lab fields come from the same object as its pricing, through lab(). have,
        // subtotal, discountPct, estimate and homeFee are null when absent, but total falls back
        // to 0.
        return LabOptions(
            items = objs(o.optJSONArray("items")).map { j ->
                LabOption(
                    lab = lab(j), suggested = j.optBoolean("suggested"),
                    priced = j.optBoolean("priced"), have = intN(j, "have"),
                    total = j.optInt("total"), missing = j.optJSONArray("missing").strings(),
                    subtotal = intN(j, "subtotal"), discountPct = intN(j, "discountPct"),
                    estimate = intN(j, "estimate"), homeFee = intN(j, "homeFee"),
                    tat = j.str("tat")
                )
            },
            // Last home-collection address and phone; "" when the reply has none.
            lastAddress = o.optJSONObject("lastHome")?.let { it.str("address") }.orEmpty(),
            lastPhone = o.optJSONObject("lastHome")?.let { it.str("phone") }.orEmpty()
        )
    }

    /**
     * Sends a prescription's tests to a lab.
     */
    suspend fun sendLab(rxId: String, labId: String, tests: List<String>,
                        home: HomeRequest? = null): Any {
        val body = JSONObject().put("rxId", rxId).put("labId", labId)
            .put("tests", JSONArray(tests))
        // Home collection is added only when a HomeRequest is given, with the same five fields
        // that homeChange sends.
        if (home != null) body.put("home", JSONObject()
            .put("address", home.address).put("phone", home.phone)
            .put("day", home.day).put("slot", home.slot).put("note", home.note))
        // Returns the raw reply.
        return call("rx_send_lab", body)
    }

    /**
     * Sends only the order id.
     */
    suspend fun homeCancel(id: String): Any =
        call("lab_home_cancel", JSONObject().put("id", id))

    /**
     * Replaces the whole home request; all five fields are sent even when blank.
     */
    suspend fun homeChange(id: String, home: HomeRequest): Any =
        call("lab_home_change", JSONObject().put("id", id).put("home", JSONObject()
            .put("address", home.address).put("phone", home.phone)
            .put("day", home.day).put("slot", home.slot).put("note", home.note)))

    /**
     * The date Long and time string are passed through as given.
     */
    suspend fun homeConfirm(id: String, date: Long, time: String, note: String): Any =
        call("lab_home_confirm", JSONObject().put("id", id).put("date", date).put("time", time).put("note", note))

    /**
     * The note is always sent, even when blank.
     */
    suspend fun homeDecline(id: String, note: String): Any =
        call("lab_home_decline", JSONObject().put("id", id).put("note", note))

    /**
     * Parses an array already fetched by another call; a null array gives an empty list. review
     * becomes null when blank, and correctedAt uses longN.
     */
    fun doctorLabs(arr: JSONArray?): List<DoctorLab> =
        objs(arr).map { j ->
            DoctorLab(
                id = j.str("id"), rxId = j.str("rxId"), labName = j.str("labName"),
                tests = j.optJSONArray("tests").strings(), status = j.str("status"),
                createdAt = j.optLong("createdAt"), reportedAt = j.optLong("reportedAt"),
                review = j.str("review").ifBlank { null }, open = j.optBoolean("open"),
                report = j.optJSONObject("report")?.let { r -> reportOf(r) },
                comment = j.str("comment"),
                partial = j.optBoolean("partial"), pending = j.optJSONArray("pending").strings(),
                correctedAt = longN(j,"correctedAt"), commentOutdated = j.optBoolean("commentOutdated")
            )
        }

    /**
     * Fetches a prescription's activity and parses it with activityOf.
     */
    suspend fun activity(rxId: String): RxActivity =
        activityOf(call("rx_activity", JSONObject().put("rxId", rxId)) as JSONObject)

    /**
     * Public so any reply of this shape can be parsed. nextOpen is null only when the key is
     * absent or JSON null, so a 0 is kept. A CodeOpen without "times" counts as 1, and
     * codeChangedAt uses longN.
     */
    fun activityOf(o: JSONObject): RxActivity = RxActivity(
        objs(o.optJSONArray("medicines")).map { med(it) },
        objs(o.optJSONArray("dispensed")).map { disp(it) },
        objs(o.optJSONArray("orders")).map { rxOrder(it) },
        objs(o.optJSONArray("labOrders")).map { labOrder(it) },
        objs(o.optJSONArray("reviews")).map { review(it) },
        if (!o.isNull("nextOpen") && o.has("nextOpen")) o.optLong("nextOpen") else null,
        objs(o.optJSONArray("opens")).map { j ->
            CodeOpen(j.str("kind"), j.str("name"), j.optLong("firstAt"), j.optLong("lastAt"), j.optInt("times", 1))
        },
        longN(o, "codeChangedAt"),
        // A last home address only counts when it is not blank.
        o.optJSONObject("lastHome")
            ?.let { LastHome(it.str("address"), it.str("phone")) }
            ?.takeIf { it.address.isNotBlank() }
    )

    /**
     * Sets the availability of one medicine line by index and returns the updated prescription.
     */
    suspend fun availSet(code: String, i: Int, avail: String?): PharmRx {
        // A null avail is sent as JSON null inside a one-element marks array.
        val body = JSONObject().put("code", code)
            .put("marks", JSONArray(listOf(JSONObject().put("i", i).put("avail", avail ?: JSONObject.NULL))))
        // Throws JSONException if the reply has no "item".
        return pharmRx((call("rx_avail_set", body) as JSONObject).getJSONObject("item"))
    }

    /** Records what was handed over; lines with no quantity or marked missing are left out. */
    suspend fun dispense(
        code: String, qty: Map<Int, Int>, missing: Set<Int> = emptySet(),
        full: Set<Int> = emptySet(), given: Map<Int, RxGiven> = emptyMap()
    ): PharmRx {
        // The missing list is always sent, even when empty.
        val body = JSONObject().put("code", code).put("missing", JSONArray(missing.toList()))
        val items = qty.filter { (i, q) -> q > 0 && i !in missing }.map { (i, q) ->
            val row = JSONObject().put("i", i).put("qty", q)
            // full and given apply only to lines that survived the filter, so entries for dropped
            // lines never reach the body.
            if (i in full) row.put("full", true)
            given[i]?.let { g ->
                row.put("given", JSONObject().put("name", g.name).put("generic", g.generic).put("form", g.form))
            }
            row
        }
        // items is added after filtering; the updated prescription is read from "item".
        return pharmRx((call("rx_dispense", body.put("items", JSONArray(items))) as JSONObject).getJSONObject("item"))
    }

    /**
     * Returns the reply's "code" field.
     */
    suspend fun newCode(id: String): String =
        (call("rx_new_code", JSONObject().put("id", id)) as JSONObject).str("code")

    /**
     * All four settings are always sent.
     */
    suspend fun onlineSet(settings: OnlineSettings): Any =
        call("rx_pharmacy_online_set", JSONObject().put("enabled", settings.enabled)
            .put("radiusKm", settings.radiusKm).put("fee", settings.fee).put("note", settings.note))

    suspend fun pharmacyHome(): PharmacyHome {
        // Reads the pharmacy's own dashboard data.
        val o = call("rx_pharmacy_home") as JSONObject
        // A missing "online" object reads as disabled, with radiusKm 3.
        val online = o.optJSONObject("online") ?: JSONObject()
        // delivery defaults to true when absent. freeDeliveryOver is null when absent or JSON
        // null.
        return PharmacyHome(
            o.str("shopCode"),
            OnlineSettings(online.optBoolean("enabled"), online.optInt("radiusKm", 3),
                online.str("fee"), online.str("note")),
            o.optBoolean("hasLocation"),
            objs(o.optJSONArray("missed")).map {
                // Each missed entry keeps its key k, name, count and last time, with 0 for absent
                // numbers.
                Missed(it.str("k"), it.str("name"), it.optInt("count"), it.optLong("lastAt"))
            },
            o.optBoolean("delivery", true),
            if (!o.isNull("freeDeliveryOver") && o.has("freeDeliveryOver")) o.optInt("freeDeliveryOver") else null
        )
    }

    /**
     * Throws JSONException if the reply has no "item".
     */
    suspend fun pharmacyOpen(code: String): PharmRx =
        pharmRx((call("rx_pharmacy_open", JSONObject().put("code", code)) as JSONObject).getJSONObject("item"))

    /**
     * Returns the id from the reply.
     */
    suspend fun photoSend(pharmacyId: String, photo: String, address: String, phone: String,
                          note: String): String =
        (call("rx_photo_send", photoSendBody(pharmacyId, photo, address, phone, note)) as JSONObject).str("id")

    /**
     * consent is always sent as true. photoSend sends exactly this body.
     */
    internal fun photoSendBody(pharmacyId: String, photo: String, address: String, phone: String,
                               note: String): JSONObject =
        JSONObject().put("pharmacyId", pharmacyId)
            .put("photo", photo).put("address", address).put("phone", phone)
            .put("note", note).put("consent", true)

    /**
     * shopId is added only when given. The photo string is returned as read from the reply.
     */
    suspend fun photoGet(id: String, shopId: String? = null): String {
        val body = JSONObject().put("id", id)
        if (shopId != null) body.put("shopId", shopId)
        return (call("rx_photo_get", body) as JSONObject).str("photo")
    }

    /**
     * km is null only when the key is absent or JSON null; a present non-numeric value gives NaN.
     * freeDeliveryOver is null when absent, and closedUntil falls back to 0. rxOrder also uses
     * this for its "again" object.
     */
    fun pharmOption(o: JSONObject) = PharmOption(
        id = o.str("id"), name = o.str("name"), phone = o.str("phone"), address = o.str("address"),
        km = if (o.isNull("km")) null else o.optDouble("km"),
        openNow = o.optBoolean("openNow"), keepsStock = o.optBoolean("keepsStock"),
        have = o.optInt("have"), total = o.optInt("total"), missing = o.optJSONArray("missing").strings(),
        online = o.optBoolean("online"),
        deliveryFee = o.str("deliveryFee"), onlineNote = o.str("onlineNote"),
        estimate = o.optJSONObject("estimate")?.let {
            // total, priced and of fall back to 0.
            PharmEstimate(it.optInt("total"), it.optInt("priced"), it.optInt("of"))
        },
        closedUntil = o.optLong("closedUntil"),
        freeDeliveryOver = if (o.isNull("freeDeliveryOver") || !o.has("freeDeliveryOver")) null else o.optInt("freeDeliveryOver")
    )

    /** Pharmacies offered for a prescription, optionally near a position or place. */
    suspend fun pharmacyOptions(rxId: String, district: String, lat: Double?, lng: Double?,
                                mode: String, q: String = "",
                                placeId: String? = null): List<PharmOption> {
        // mode and q are always sent, with q "" by default.
        val body = JSONObject().put("rxId", rxId).put("district", district).put("mode", mode).put("q", q)
        // A position goes out only when both coordinates are given.
        if (lat != null && lng != null) body.put("lat", lat).put("lng", lng)
        if (placeId != null) body.put("placeId", placeId)
        val o = call("rx_pharmacy_options", body) as JSONObject
        // A reply without "items" gives an empty list.
        return objs(o.optJSONArray("items")).map { pharmOption(it) }
    }

    /** mode null = all orders; otherwise only orders of that mode. */
    suspend fun pharmacyOrders(mode: String? = null): SegList<PharmOrder> {
        // mode is left out when null, which asks for all orders.
        val body = JSONObject(); if (mode != null) body.put("mode", mode)
        val o = call("rx_orders_pharmacy", body) as JSONObject
        // pharmOrder fills a blank seg from WorkSegs.pharm of the status and a blank mode with
        // "shop", and keeps got only when it is "yes" or "no".
        val items = objs(o.optJSONArray("items")).map { pharmOrder(it) }
        // Counts come from WorkSegs.counts with the pharmacy segment set and the items' segs.
        return SegList(items, WorkSegs.counts(o.optJSONObject("counts"), WorkSegs.PHARM, items.map { it.seg }))
    }

    /**
     * Delegates to withdraw with notAvailable false, so the reason sent is "other".
     */
    suspend fun withdrawPhoto(id: String): Any? = withdraw(id, false)

    /** patientGot is the patient's "yes"/"no", or null otherwise. */
    internal fun pharmOrder(o: JSONObject) = PharmOrder(
        id = o.str("id"), code = o.str("code"), patientName = o.str("patientName"),
        note = o.str("note"), status = o.str("status"), createdAt = o.optLong("createdAt"),
        mode = o.str("mode").ifBlank { "shop" },
        price = o.str("price"), eta = o.str("eta"), deliveryFee = o.str("deliveryFee"),
        address = o.str("address"), phone = o.str("phone"), missed = o.optJSONArray("missed").strings(),
        seg = o.str("seg").ifBlank { WorkSegs.pharm(o.str("status")) },
        invoiceId = o.str("invoiceId"),
        freeDeliveryOver = if (o.isNull("freeDeliveryOver") || !o.has("freeDeliveryOver")) null else o.optInt("freeDeliveryOver"),
        photo = o.optBoolean("photo"),
        got = gotOf(o)
    )

    /**
     * Positional, so the argument order must match RxOrder's constructor. mode falls back to
     * "shop", and "again" is parsed as a PharmOption only when present.
     */
    internal fun rxOrder(o: JSONObject) = RxOrder(
        o.str("id"), o.str("pharmacyName"), o.str("status"), o.str("reason"),
        o.optLong("createdAt"), o.str("mode").ifBlank { "shop" },
        o.str("price"), o.str("eta"), o.str("deliveryFee"),
        o.optJSONArray("missed").strings(), o.str("invoiceId"), o.optBoolean("askGot"),
        gotOf(o), o.str("pharmacyPhone"), o.optBoolean("contactOpen"), o.str("pharmacyId"),
        o.optJSONObject("again")?.let { pharmOption(it) }
    )

    /** "yes"/"no" from the patient, or null for anything else. */
    internal fun gotOf(o: JSONObject): String? =
        o.str("got").takeIf { it == "yes" || it == "no" }

    /** One shop answer. */
    suspend fun orderUpdate(id: String, status: String, reason: String = "",
                            price: String = "", eta: String = "",
                            missing: Collection<Int> = emptyList(),
                            lines: List<AcceptLine>? = null): Any? =
        call("rx_order_update", orderBody(id, status, reason, price, eta, missing, lines))

    /** Cancels an order; the medicines it lacks go along as missing. */
    suspend fun cancelOrder(o: PharmOrder, reason: String, missing: List<MedStat>): Any? =
        orderUpdate(o.id, "cancelled", reason, missing = missing.map { it.i })

    /** Accepts an order; the priced lines go along only when every line has a price. */
    suspend fun acceptOrder(o: PharmOrder, price: String, eta: String, allPriced: Boolean,
                            lines: List<Pair<Pair<MedStat, Double>, Double?>>, missing: List<MedStat>): Any? =
        orderUpdate(o.id, "accepted", price = price, eta = eta, missing = missing.map { it.i },
            lines = if (allPriced) lines.map { (mq, p) -> AcceptLine(mq.first.i, mq.first.name, mq.second, p ?: 0.0) } else null)

    /** Request body for a shop answer; a line's itemId is attached only when it is not blank. */
    internal fun orderBody(id: String, status: String, reason: String = "",
                           price: String = "", eta: String = "",
                           missing: Collection<Int> = emptyList(),
                           lines: List<AcceptLine>? = null): JSONObject =
        JSONObject().put("id", id).put("status", status)
            .put("reason", reason).put("price", price).put("eta", eta)
            .put("missing", JSONArray(missing.toList()))
            .also { body ->
                if (lines != null) body.put("lines", JSONArray(lines.map { l ->
                    JSONObject().put("i", l.i).put("name", l.name)
                        .put("qty", l.qty).put("price", l.price)
                        .also { row -> if (l.itemId.isNotBlank()) row.put("itemId", l.itemId) }
                }))
            }

    /** Accepts a photo order with the lines the shop wrote. */
    suspend fun photoAccept(id: String, lines: List<PhotoLine>, price: String, eta: String): Any? =
        call("rx_order_update", photoAcceptBody(id, lines, price, eta))

    /** Request body for accepting a photo order. */
    internal fun photoAcceptBody(id: String, lines: List<PhotoLine>, price: String, eta: String): JSONObject =
        JSONObject().put("id", id).put("status", "accepted").put("price", price).put("eta", eta)
            .put("lines", JSONArray(lines.map { l ->
                JSONObject().put("name", l.name).put("qty", l.qty).put("price", l.price)
            }))

    /**
     * got is sent as given; it is not checked against "yes" or "no" here.
     */
    suspend fun orderGot(id: String, got: String): Any? =
        call("rx_order_got", JSONObject().put("id", id).put("got", got))

    /**
     * The boolean maps to one of two reasons, "not_available" or "other".
     */
    suspend fun withdraw(id: String, notAvailable: Boolean): Any? =
        call("rx_order_withdraw", JSONObject().put("id", id)
            .put("reason", if (notAvailable) "not_available" else "other"))

    /**
     * mode defaults to "shop", and address, phone and note are always sent, "" when not given.
     */
    suspend fun sendPharmacy(rxId: String, pharmacyId: String, mode: String = "shop",
                             address: String = "", phone: String = "", note: String = ""): Any =
        call("rx_send_pharmacy", JSONObject().put("rxId", rxId).put("pharmacyId", pharmacyId)
            .put("mode", mode).put("address", address).put("phone", phone).put("note", note))

    /**
     * Looks up a shop by code.
     */
    suspend fun shopFind(code: String): ShopInfo {
        val o = call("rx_shop_find", JSONObject().put("code", code)) as JSONObject
        // Throws JSONException if the reply has no "item".
        val it = o.getJSONObject("item")
        // openNow defaults to true when absent, and freeDeliveryOver is null when absent or JSON
        // null.
        return ShopInfo(it.str("id"), it.str("name"), it.str("address"), it.str("phone"),
            it.optBoolean("online"), it.str("deliveryFee"), closedUntil = it.optLong("closedUntil"), openNow = it.optBoolean("openNow", true),
            freeDeliveryOver = if (it.isNull("freeDeliveryOver") || !it.has("freeDeliveryOver")) null else it.optInt("freeDeliveryOver"))
    }

    /**
     * freeDeliveryOver is null when absent, and got is kept only as "yes" or "no".
     */
    internal fun photoOrder(o: JSONObject) = PhotoOrder(
        id = o.str("id"), pharmacyId = o.str("pharmacyId"), pharmacyName = o.str("pharmacyName"),
        pharmacyPhone = o.str("pharmacyPhone"), status = o.str("status"),
        reason = o.str("reason"), createdAt = o.optLong("createdAt"),
        price = o.str("price"), eta = o.str("eta"),
        deliveryFee = o.str("deliveryFee"),
        freeDeliveryOver = if (o.isNull("freeDeliveryOver") || !o.has("freeDeliveryOver")) null else o.optInt("freeDeliveryOver"),
        note = o.str("note"), invoiceId = o.str("invoiceId"),
        payRequestId = o.str("payRequestId"), payStatus = o.str("payStatus"),
        askGot = o.optBoolean("askGot"), got = gotOf(o),
        contactOpen = o.optBoolean("contactOpen"), hasPhoto = o.optBoolean("hasPhoto")
    )

    /** This user's photo orders. */
    suspend fun photoOrders(): List<PhotoOrder> = objs(
        (call("rx_photo_orders") as JSONObject).optJSONArray("items")
    ).map { photoOrder(it) }

    /**
     * Passes an explicit empty body, which is the same as call's default.
     */
    suspend fun reviews(): List<RxReview> = objs(
        (call("reviews_doctor", JSONObject()) as JSONObject).optJSONArray("items")
    ).map { review(it) }

    /**
     * Returns the reply's items as strings.
     */
    suspend fun stock(): List<String> = (call("stock_get") as JSONObject).optJSONArray("items").strings()

    /**
     * add and remove are always sent, even when empty. The returned list is the one in the reply,
     * not one computed locally.
     */
    suspend fun stockSet(add: List<String>, remove: List<String>): List<String> =
        (call("stock_set", JSONObject().put("add", JSONArray(add)).put("remove", JSONArray(remove))) as JSONObject).optJSONArray("items").strings()

    /**
     * org.json's put with a null value removes the key, so a null k sends the request without "k".
     */
    suspend fun missedClear(k: String?): Any = call("rx_missed_clear", JSONObject().put("k", k))
}
