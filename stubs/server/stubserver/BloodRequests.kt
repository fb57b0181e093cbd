/*
 * Blood requests on the stub server (stubs/server, a stand-in for the app's backend): the calls
 * that core/net/ServerApi and core/data/RequestRepository make. Rows: table "requests" (as
 * RequestRepository reads them, plus requesterPhone, which blood_request_get leaves out), table
 * "responses" by "requestId|donorUid" (as DonorResponse reads them), table "notified" by
 * "requestId|uid" (who was told already), table "request_reports" by "requestId|uid".
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/** For each patient group, the donor groups that can give red cells to it. */
private val DONORS_FOR = mapOf(
    "O-" to "O-", "O+" to "O+ O-", "A-" to "A- O-", "A+" to "A+ A- O+ O-", "B-" to "B- O-",
    "B+" to "B+ B- O+ O-", "AB-" to "AB- A- B- O-", "AB+" to "AB+ AB- A+ A- B+ B- O+ O-",
).mapValues { it.value.split(' ') }

private val CREATE_FIELDS = listOf("requesterName", "requesterPhone", "patientGroup", "component", "bags",
    "hospital", "placeName", "lat", "lng", "geohash", "neededByMillis", "neededAtMillis", "urgent", "travelFare", "note")

private val EDIT_FIELDS = listOf("bags", "hospital", "neededByMillis", "neededAtMillis", "urgent", "travelFare",
    "note", "placeName", "lat", "lng")

/** How long a requester waits before notifying donors again. */
private const val NOTIFY_GAP = 3 * 3_600_000L

internal fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val a = sin(Math.toRadians(lat2 - lat1) / 2).pow(2) +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(Math.toRadians(lng2 - lng1) / 2).pow(2)
    return 6371.0 * 2 * asin(sqrt(a))
}

private fun strings(a: JSONArray?): List<String> = if (a == null) emptyList() else (0 until a.length()).map(a::optString)

internal fun StubServer.bloodRequests() {
    val requests = state.table("requests")
    val responses = state.table("responses")
    val notified = state.table("notified")

    fun request(c: Call): JSONObject = requests[c.str("requestId")]?.takeIf { it.optString("status") != "deleted" }
        ?: throw Err(404, "request_not_found", "This request no longer exists", "এই অনুরোধটি আর নেই")

    fun own(c: Call): JSONObject = request(c).also {
        if (it.optString("requesterUid") != c.user().uid) {
            throw Err(403, "not_owner", "Only the person who posted this can do that", "শুধু যিনি পোস্ট করেছেন তিনিই এটা পারেন")
        }
    }

    fun about(r: JSONObject, type: String) = JSONObject().put("type", type).put("requestId", r.getString("id"))

    fun open(r: JSONObject) {
        if (r.optString("status") != "open") throw Err(409, "request_closed", "This request is closed", "এই অনুরোধটি বন্ধ")
    }

    fun responsesOf(r: JSONObject) = responses.filterKeys { it.startsWith(r.getString("id") + "|") }.values

    fun response(r: JSONObject, donorUid: String): JSONObject = responses[r.getString("id") + "|" + donorUid]
        ?: throw Err(404, "response_not_found", "This donor is not on the request", "এই দাতা অনুরোধে নেই")

    /** Counts as BloodRequest reads them: who agreed, and whose blood counts. */
    fun recount(r: JSONObject): JSONObject {
        val rs = responsesOf(r)
        return r.put("acceptedCount", rs.count { it.optString("status") in setOf("accepted", "donated") })
            .put("confirmedCount", rs.count {
                it.optString("status") == "donated" || (it.optString("status") == "accepted" && it.optBoolean("confirmed"))
            })
    }

    /** Tells each donor who still has [r] accepted, and answers how many were told. */
    fun tellDonors(r: JSONObject, en: String, bn: String): Int {
        val told = responsesOf(r).filter { it.optString("status") == "accepted" }
        told.forEach { state.notice(it.getString("donorUid"), en, bn, about(r, "request_changed")) }
        return told.size
    }

    action("request_create") { c ->
        val user = c.user()
        if (c.body.optString("patientGroup") !in DONORS_FOR) {
            throw Err(400, "bad_group", "Choose the patient's blood group", "রোগীর রক্তের গ্রুপ বেছে নিন")
        }
        if (c.body.optInt("bags", 0) < 1) throw Err(400, "bad_bags", "At least one bag", "অন্তত এক ব্যাগ")
        val now = System.currentTimeMillis()
        val r = JSONObject().put("id", state.newId()).put("requesterUid", user.uid).put("status", "open")
            .put("createdAtMillis", now).put("createdAt", now)
        CREATE_FIELDS.filter(c.body::has).forEach { r.put(it, c.body.get(it)) }
        requests[r.getString("id")] = recount(r)
        JSONObject().put("id", r.getString("id"))
    }

    action("blood_request_get") { c ->
        c.user()
        val r = requests[c.str("requestId")]?.takeIf { it.optString("status") != "deleted" }
        JSONObject().put("request", r?.let { JSONObject(it.toString()).apply { remove("requesterPhone") } })
    }

    path("/api/respond") { c ->
        val user = c.user()
        val r = request(c)
        open(r)
        if (r.optString("requesterUid") == user.uid) {
            throw Err(400, "own_request", "This is your own request", "এটা আপনার নিজের অনুরোধ")
        }
        val key = r.getString("id") + "|" + user.uid
        if (responses[key]?.optString("status") == "removed") {
            throw Err(403, "removed", "The requester took you off this request", "অনুরোধকারী আপনাকে এই অনুরোধ থেকে বাদ দিয়েছেন")
        }
        val p = user.profile
        val distance = if (p.has("lat") && p.has("lng")) {
            km(p.getDouble("lat"), p.getDouble("lng"), r.optDouble("lat"), r.optDouble("lng")).roundToInt()
        } else null
        responses[key] = JSONObject().put("donorUid", user.uid).put("donorName", p.optString("name"))
            .put("donorPhone", p.optString("phone")).put("donorGroup", p.optString("bloodGroup"))
            .put("status", "accepted").put("confirmed", false).put("donorMarked", false)
            .put("distanceKm", distance).put("createdAtMillis", System.currentTimeMillis())
        state.notice(r.getString("requesterUid"), "${p.optString("name")} can give blood",
            "${p.optString("name")} রক্ত দিতে পারবেন", about(r, "response"))
        JSONObject().put("acceptedCount", recount(r).getInt("acceptedCount"))
    }

    // The donor answers for themself (donated, cancel); the owner answers for a donor (gave, remove, restore).
    action("response_update") { c ->
        val op = c.str("op")
        val forDonor = c.body.has("donorUid")
        val r = if (forDonor) own(c) else request(c)
        val resp = response(r, if (forDonor) c.str("donorUid") else c.user().uid)
        val status = resp.optString("status")
        when {
            op == "donated" && !forDonor && status == "accepted" -> resp.put("donorMarked", true)
            op == "cancel" && !forDonor && status == "accepted" -> resp.put("status", "cancelled")
            op == "gave" && forDonor && status == "accepted" -> resp.put("status", "donated")
            op == "remove" && forDonor && status == "accepted" -> resp.put("status", "removed")
            op == "restore" && forDonor && status == "removed" -> resp.put("status", "accepted")
            else -> throw Err(400, "bad_op", "This can't be done now", "এখন এটা করা যায় না")
        }
        recount(r)
        JSONObject().put("status", resp.getString("status"))
    }

    action("confirm_donor") { c ->
        val r = own(c)
        val resp = response(r, c.str("donorUid"))
        if (resp.optString("status") != "accepted") throw Err(400, "bad_op", "This can't be done now", "এখন এটা করা যায় না")
        recount(r.also { resp.put("confirmed", true) })
        JSONObject().put("confirmedCount", r.getInt("confirmedCount"))
    }

    path("/api/edit-request") { c ->
        val r = own(c)
        open(r)
        EDIT_FIELDS.filter(c.body::has).forEach { r.put(it, c.body.get(it)) }
        if (c.body.has("contactPhone")) r.put("requesterPhone", c.body.getString("contactPhone"))
        JSONObject().put("notified", tellDonors(r, "A request you answered was changed", "আপনার সাড়া দেওয়া অনুরোধটি বদলেছে"))
    }

    // Tells the donors who can give to the patient, want such alerts and live within their own
    // distance, and were not told before: all get an inbox notice, those with a push token a push.
    // A round again waits NOTIFY_GAP after the last one.
    path("/api/notify-request") { c ->
        val r = own(c)
        open(r)
        val now = System.currentTimeMillis()
        if (c.body.optBoolean("again") && r.optLong("nextNotifyAt") > now) {
            throw Err(429, "too_soon", "You can notify again a little later", "একটু পরে আবার জানাতে পারবেন")
        }
        val id = r.getString("id")
        val group = r.optString("patientGroup")
        val donors = state.users.values.filter { u ->
            val p = u.profile
            val donorGroup = p.optString("bloodGroup")
            val wanted = strings(p.optJSONArray("notifyGroups")).filter { g -> donorGroup in DONORS_FOR[g].orEmpty() }
            u.uid != r.optString("requesterUid") && "$id|${u.uid}" !in notified && p.optBoolean("notify", true) &&
                donorGroup in DONORS_FOR[group].orEmpty() && (wanted.isEmpty() || group in wanted) &&
                p.has("lat") && p.has("lng") &&
                km(p.getDouble("lat"), p.getDouble("lng"), r.optDouble("lat"), r.optDouble("lng")) <= p.optInt("maxKm", 10)
        }
        donors.forEach {
            notified["$id|${it.uid}"] = JSONObject().put("at", System.currentTimeMillis())
            state.notice(it.uid, "$group blood needed at ${r.optString("hospital")}",
                "${r.optString("hospital")}-এ $group রক্ত দরকার", about(r, "blood_request"))
        }
        val sent = donors.count { state.hasPush(it.uid) }
        r.put("notifiedCount", r.optInt("notifiedCount") + sent).put("inboxCount", r.optInt("inboxCount") + donors.size)
            .put("notifyRounds", r.optInt("notifyRounds") + 1).put("lastNotifiedAt", now).put("nextNotifyAt", now + NOTIFY_GAP)
        if (!r.has("notifiedAt")) r.put("notifiedAt", now)
        JSONObject().put("sent", sent).put("inbox", donors.size).put("failed", false)
    }

    // Marks who gave and how many bags came; none, or all that were asked for, closes the request.
    path("/api/close-request") { c ->
        val r = own(c)
        val bagsReceived = c.body.optInt("bagsReceived", 0)
        strings(c.body.optJSONArray("donatedUids")).forEach { uid ->
            response(r, uid).takeIf { it.optString("status") == "accepted" }?.put("status", "donated")
        }
        r.put("bagsReceived", bagsReceived)
        if (bagsReceived == 0 || bagsReceived >= r.optInt("bags", 1)) {
            r.put("status", "closed").put("closedAt", System.currentTimeMillis()).put("closedBy", "requester")
                .put("fulfilled", bagsReceived >= r.optInt("bags", 1))
        }
        JSONObject().put("status", recount(r).getString("status"))
    }

    action("request_reopen") { c ->
        val r = own(c)
        if (r.optString("status") != "closed") throw Err(409, "not_closed", "This request is not closed", "এই অনুরোধটি বন্ধ নয়")
        r.put("status", "open").put("fulfilled", false)
        r.remove("closedAt")
        r.remove("closedBy")
        JSONObject().put("status", "open")
    }

    action("request_delete") { c ->
        val r = own(c)
        r.put("status", "deleted")
        JSONObject().put("notified", tellDonors(r, "A request you answered was removed", "আপনার সাড়া দেওয়া অনুরোধটি মুছে ফেলা হয়েছে"))
    }

    fun shown(r: JSONObject) = JSONObject(r.toString()).apply { remove("requesterPhone") }

    action("blood_requests_mine") { c ->
        val uid = c.user().uid
        JSONObject().put("items", JSONArray(requests.values
            .filter { it.optString("requesterUid") == uid && it.optString("status") != "deleted" }.map(::shown)))
    }

    // Open requests within maxKm of the point, of the patient groups asked for (all when null),
    // leaving out [uid]'s own.
    fun near(c: Call, uid: String?, groups: List<String>?): JSONObject {
        val lat = c.body.getDouble("lat")
        val lng = c.body.getDouble("lng")
        val maxKm = c.body.optInt("maxKm", 10)
        return JSONObject().put("items", JSONArray(requests.values.mapNotNull { r ->
            val d = km(lat, lng, r.optDouble("lat"), r.optDouble("lng"))
            r.takeIf {
                it.optString("status") == "open" && it.optString("requesterUid") != uid && d <= maxKm &&
                    (groups == null || it.optString("patientGroup") in groups)
            }?.let { shown(it).put("km", d) }
        }))
    }

    action("blood_requests_near") { c -> near(c, c.user().uid, c.body.optJSONArray("groups")?.let(::strings)) }

    // The same for a guest, who needs no login.
    action("guest_requests") { c -> near(c, c.uid, null) }

    action("blood_response_get") { c ->
        val r = request(c)
        JSONObject().put("response", responses[r.getString("id") + "|" + c.user().uid])
    }

    action("blood_responses_list") { c ->
        JSONObject().put("items", JSONArray(responsesOf(own(c)).toList()))
    }

    // The requester's name and number, for the requester and for a donor who said yes.
    action("blood_contact_get") { c ->
        val r = request(c)
        val uid = c.user().uid
        val mine = responses[r.getString("id") + "|" + uid]?.optString("status")
        JSONObject().put("contact", if (r.optString("requesterUid") == uid || mine == "accepted" || mine == "donated") {
            JSONObject().put("name", r.optString("requesterName")).put("phone", r.optString("requesterPhone"))
        } else null)
    }

    // One report a person; the answer counts the reports the request has.
    action("report_request") { c ->
        val r = request(c)
        val id = r.getString("id")
        state.table("request_reports")["$id|${c.user().uid}"] = JSONObject().put("at", System.currentTimeMillis())
        JSONObject().put("reports", state.table("request_reports").keys.count { it.startsWith("$id|") })
    }
}
