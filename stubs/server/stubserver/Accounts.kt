/*
 * Account calls on the stub server (stubs/server, a stand-in for the app's backend): demo logins,
 * the profile (with the last donation date), account pause and deletion, sessions and email change, date corrections, health
 * consent, caregiver links and family, help tickets, phone check, data export, verification
 * documents, and the admin console's overview, users, tickets and emergencies. The overview lists the open
 * "reports" rows with a targetPath (CommunityActions.kt's, one a reporter) grouped by item, and only counts the
 * appointment, call and chat ones (Appointments.kt, Talk.kt).
 * Tables: "corrections" (see AdminPaths.kt), "careLinks" ("patientUid|caretakerUid": {patientUid,
 * caretakerUid, status invited|accepted|active, createdAt, sharePsych}), "careHistory", "family"
 * (by uid: {family: [...]}) , "tickets" ({id, uid, category, status, messages, updatedAt}),
 * "verifyDocs" ("kind|id": {uid, kind, id, docs}); "emergencies" and "requests" ({requesterUid, status}) are the blood part's. The admin
 * overview counts the rows pending approval in the other parts' "badges", "pharmacies", "ambulances",
 * "banks", "labs" and "hospitalRequests".
 * While an account is deactivated, every other call answers 423 account_deactivated.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject

private const val DAY = 86_400_000L

/** The demo accounts: key, role shown, name. Their uids start with "demo_", as the app's DemoLogin reads them. */
private val DEMO_ROLES = listOf(
    Triple("donor", "Donor", "Demo Donor"),
    Triple("patient", "Patient", "Demo Patient"),
    Triple("doctor", "Doctor", "Demo Doctor"),
)

/** What a deactivated account may still call. */
val DEACTIVATED_OPEN = setOf("account_reactivate", "delete_account", "profile_get", "my_data_export", "logout_all",
    "ticket_create", "tickets_mine", "ticket_reply", "device_register", "device_unregister")

/** The patient a caregiver acts for ("asUid"), only through an active link; else the caller. */
internal fun Call.acting(): String {
    val uid = user().uid
    val asUid = body.optString("asUid").takeIf { it.isNotBlank() && it != uid } ?: return uid
    if (state.table("careLinks")["$asUid|$uid"]?.optString("status") != "active") {
        throw Err(403, "not_caregiver", "You are not this person's caregiver", "আপনি এই ব্যক্তির দেখাশোনাকারী নন")
    }
    return asUid
}

internal fun StubServer.accounts() {
    val careLinks = state.table("careLinks")
    val tickets = state.table("tickets")
    val corrections = state.table("corrections")

    fun arr(rows: Collection<JSONObject>) = JSONArray(rows.map { JSONObject(it.toString()) })
    fun name(uid: String) = state.users[uid]?.profile?.optString("name").orEmpty()

    // ---- demo logins ----
    // Each demo account holds what its role needs to be tried at once: every one a complete profile,
    // the donor a donor's group, birth date, weight and place, the doctor an approved badge and a
    // listed provider with a chamber that takes bookings.
    fun demo(u: User, key: String, name: String) {
        u.profile.put("name", name).put("phone", "0170000000${DEMO_ROLES.indexOfFirst { it.first == key }}")
        if (key == "donor") u.profile.put("bloodGroup", "O+").put("birthDateMillis", 631152000000L).put("weightKg", 60)
            .put("lat", 23.81).put("lng", 90.41).put("placeName", "ঢাকা")
        if (key != "doctor") return
        state.table("badges")[u.uid] = JSONObject().put("type", "doctor").put("regNo", "A-00001").put("system", "allopathy")
            .put("status", "approved").put("changePending", false)
        state.table("providers")[u.uid] = JSONObject().put("uid", u.uid).put("type", "doctor").put("name", name)
            .put("listed", true).put("appointments", true).put("specialties", JSONArray())
            .put("chambers", JSONArray().put(JSONObject().put("hospitalId", "h1").put("fee", "500").put("appointments", true)
                .put("days", JSONArray(listOf(0, 1, 2, 3, 4, 5, 6))).put("start", "17:00").put("end", "21:00")))
    }
    action("demo_roles") { _ ->
        JSONObject().put("items", JSONArray(DEMO_ROLES.map { (key, role, name) ->
            JSONObject().put("key", key).put("role", role).put("name", name)
        }))
    }
    action("demo_login") { c ->
        val (key, _, name) = DEMO_ROLES.firstOrNull { it.first == c.str("key") }
            ?: throw Err(404, "not_found", "No such demo account", "এমন ডেমো অ্যাকাউন্ট নেই")
        val user = state.users.getOrPut("demo_$key") { User("demo_$key", "$key@demo.invalid").also { demo(it, key, name) } }
        JSONObject().put("token", state.customToken(user.uid)).put("account", user.account)
    }

    // ---- profile ----
    action("profile_get") { c ->
        val u = c.user()
        val out = JSONObject().put("account", u.account)
        if (u.profile.length() > 0) {
            out.put("profile", JSONObject(u.profile.toString()).put("hasPhotoThumb", u.profile.has("photoThumb")).apply { remove("photoThumb") })
        }
        out
    }
    action("profile_update") { c ->
        val p = c.user().profile
        c.body.optJSONObject("set")?.let { set -> for (k in set.keys()) p.put(k, set.get(k)) }
        val commitments = p.optJSONObject("commitments") ?: JSONObject().also { p.put("commitments", it) }
        c.body.optString("commitAdd").takeIf { it.isNotBlank() }?.let { commitments.put(it, System.currentTimeMillis()) }
        c.body.optJSONArray("commitRemove")?.let { a -> (0 until a.length()).forEach { commitments.remove(a.optString(it)) } }
        JSONObject().put("ok", true)
    }

    // ---- pause and deletion ----
    /** The open work of [uid]'s businesses, each row with the uid of the person it serves ("for"): medicine orders at
     *  their pharmacies, lab requests at their labs with no report yet, calls their ambulances took and trips booked
     *  with them, appointments with them. */
    fun work(uid: String): Map<String, List<Pair<JSONObject, String>>> {
        fun mine(t: String) = state.table(t).values.filter { owner(it) == uid }.map { it.optString("id") }.toSet()
        val shops = mine("pharmacies"); val labs = mine("labs"); val cars = mine("ambulances")
        fun rows(t: String, at: String, ids: Set<String>, states: Set<String>, who: String) = state.table(t).values
            .filter { it.optString(at) in ids && it.optString("status") in states }.map { it to it.optString(who) }
        return mapOf(
            "orders" to rows("rxorders", "pharmacyId", shops, setOf("sent", "accepted", "ready", "out"), "patientUid") +
                rows("rxphotos", "pharmacyId", shops, setOf("sent", "accepted", "ready", "out"), "uid"),
            "labRequests" to rows("rxlaborders", "labId", labs, setOf("sent", "received"), "patientUid"),
            "calls" to rows("ambreqs", "ambulanceId", cars, setOf("accepted", "arrived"), "uid") +
                rows("ambscheds", "ambulanceId", cars, setOf("requested", "quoted", "accepted"), "uid"),
            "appointments" to rows("appointments", "providerUid", setOf(uid), setOf("pending", "confirmed"), "uid"))
    }
    /** What [uid] asked for that is still open: blood requests and bookings with providers. */
    fun asked(uid: String) = mapOf(
        "bloodRequests" to state.table("requests").values.filter { it.optString("requesterUid") == uid && it.optString("status", "open") == "open" },
        "bookings" to state.table("appointments").values.filter { it.optString("uid") == uid && it.optString("status") in setOf("pending", "confirmed") })
    fun open(uid: String): JSONObject {
        val mine = careLinks.values.count { it.optString("patientUid") == uid || it.optString("caretakerUid") == uid }
        return JSONObject().apply { work(uid).forEach { (k, rows) -> put(k, rows.size) } }.put("careLinks", mine)
    }
    /** The dry run of a deletion: what closes, and the payments to [uid]'s businesses that go back to the payers
     *  (confirmed for work that closes, or owed back already), less what the payers got back. */
    fun preview(uid: String): JSONObject {
        val closing = work(uid).values.flatten().map { it.first.optString("id") }.toSet()
        val bizIds = listOf("pharmacies", "labs", "ambulances").flatMap { t -> state.table(t).values.filter { owner(it) == uid }.map { it.optString("id") } } + uid
        val owed = state.table("payRequests").values.filter {
            it.optString("bizId") in bizIds && it.optString("status") in setOf("confirmed", "refund_claimed") &&
                (it.has("refundDue") || it.optString("refId") in closing)
        }.map { it to it.optDouble("amount") - objs(it.optJSONArray("refunds")).filter { r -> r.optString("state") == "received" }.sumOf { r -> r.optDouble("amount") } }
        return JSONObject().put("open", open(uid)).put("mine", JSONObject().apply { asked(uid).forEach { (k, rows) -> put(k, rows.size) } })
            .put("owed", JSONObject().put("count", owed.size).put("total", owed.sumOf { it.second })
                .put("payers", JSONArray(owed.map { (p, left) -> JSONObject().put("name", p.optString("payerName")).put("amount", left) })))
            .put("blocked", false)
    }
    /** Pausing or deleting closes the open work of [uid]'s businesses, the people served told; deleting also closes
     *  what [uid] asked for, the donors who agreed and the providers told. */
    fun closeWork(uid: String, deleting: Boolean) {
        work(uid).values.flatten().forEach { (row, who) ->
            row.put("status", "cancelled")
            state.notice(who, "A request you made was cancelled: the business closed", "আপনার একটি অনুরোধ বাতিল হয়েছে: ব্যবসাটি বন্ধ হয়েছে",
                JSONObject().put("type", "cancelled").put("id", row.optString("id")))
        }
        if (!deleting) return
        val (requests, bookings) = asked(uid).let { it.getValue("bloodRequests") to it.getValue("bookings") }
        requests.forEach { r ->
            r.put("status", "closed").put("closedAt", System.currentTimeMillis()).put("closedBy", "deletion")
            state.table("responses").filterKeys { it.startsWith(r.optString("id") + "|") }.values.filter { it.optString("status") == "accepted" }
                .forEach { state.notice(it.optString("donorUid"), "A request you answered was closed", "আপনার সাড়া দেওয়া অনুরোধটি বন্ধ হয়েছে",
                    JSONObject().put("type", "request_changed").put("requestId", r.optString("id"))) }
        }
        bookings.forEach { a ->
            a.put("status", "cancelled")
            state.notice(a.optString("providerUid"), "A patient cancelled an appointment", "একজন রোগী অ্যাপয়েন্টমেন্ট বাতিল করেছেন",
                JSONObject().put("type", "appointment").put("id", a.optString("id")))
        }
    }
    action("account_deactivate") { c ->
        val u = c.user()
        if (c.body.optBoolean("dryRun")) return@action JSONObject().put("open", open(u.uid))
        closeWork(u.uid, false)
        u.account = JSONObject().put("state", "deactivated").put("deactivatedAt", System.currentTimeMillis())
        JSONObject().put("account", u.account)
    }
    action("account_reactivate") { c ->
        val u = c.user()
        u.account = JSONObject().put("state", "active")
        JSONObject().put("account", u.account)
    }
    action("delete_account") { c ->
        val u = c.user()
        if (c.body.optBoolean("dryRun")) return@action preview(u.uid)
        if (!c.body.optBoolean("ack")) throw Err(400, "ack_required", "Confirm that you understand", "আপনি বুঝেছেন তা নিশ্চিত করুন")
        c.recent()
        closeWork(u.uid, true)
        val now = System.currentTimeMillis()
        u.account = JSONObject().put("state", "deleting").put("deletionRequestedAt", now).put("deletesAt", now + 30 * DAY)
        JSONObject().put("deleteAt", now + 30 * DAY).put("account", u.account)
    }

    // ---- sessions and email ----
    action("logout_all") { c ->
        val u = c.user()
        state.idTokens.values.removeAll { it.uid == u.uid }
        JSONObject().put("token", state.customToken(u.uid))
    }
    action("email_change_send") { c ->
        c.user()
        val email = c.str("email").lowercase()
        if ('@' !in email) throw Err(400, "bad_email", "Enter a valid email", "সঠিক ইমেইল দিন")
        if (state.userByEmail(email) != null) throw Err(409, "email_taken", "This email already has an account", "এই ইমেইলে আগেই অ্যাকাউন্ট আছে")
        val rid = state.newId()
        val code = state.digits(6)
        state.loginCodes[rid] = LoginCode(email, code, System.currentTimeMillis() + 15 * 60_000L)
        // The code is only printed to the stub's output stream for the tests to read, and no email
        // goes out, unlike the app's backend, which sends the code to the new address for the user
        // to type in.
        out.println("Email change code for $email: $code")
        JSONObject().put("rid", rid)
    }
    action("email_change_confirm") { c ->
        val u = c.user()
        val email = c.str("email").lowercase()
        val rids = c.body.optJSONArray("rids")?.let { a -> (0 until a.length()).map(a::optString) }.orEmpty()
        val now = System.currentTimeMillis()
        state.loginCodes.entries.firstOrNull { (rid, sent) ->
            sent.email == email && sent.code == c.body.optString("code").trim() && sent.expiresAt > now && (rids.isEmpty() || rid in rids)
        } ?: throw Err(400, "bad_code", "Wrong or expired code", "কোডটি ভুল বা মেয়াদ শেষ")
        state.loginCodes.values.removeAll { it.email == email }
        val moved = User(u.uid, email).also { it.profile.also { p -> for (k in u.profile.keys()) p.put(k, u.profile.get(k)) } }
        moved.account = u.account; moved.admin = u.admin; moved.disabled = u.disabled
        state.users[u.uid] = moved
        JSONObject().put("token", state.customToken(u.uid))
    }

    // A donation given outside a request, with the health warning agreed to: the day only moves
    // forward, not past today (Dhaka's date, as the app's picker keys it) nor more than 120 days back.
    action("donation_date_set") { c ->
        val p = c.user().profile
        if (!c.body.optBoolean("riskAccepted")) {
            throw Err(400, "risk_not_accepted", "Confirm the health warning first", "আগে স্বাস্থ্যঝুঁকির সতর্কতা মেনে নিন")
        }
        val at = c.body.optLong("lastDonationMillis", -1L)
        val now = System.currentTimeMillis()
        if (at > dhakaToday() || at < now - now % DAY - 120 * DAY || at < p.optLong("lastDonationMillis", Long.MIN_VALUE)) {
            throw Err(400, "bad_date", "This date can't be set", "এই তারিখ দেওয়া যায় না")
        }
        p.put("lastDonationMillis", at)
        JSONObject().put("lastDonationMillis", at)
    }

    // ---- date corrections ----
    action("correction_create") { c ->
        val u = c.user()
        if (corrections.values.any { it.optString("uid") == u.uid && it.optString("status") == "pending" }) {
            throw Err(409, "already_pending", "You already have a request waiting", "আপনার একটি অনুরোধ আগেই অপেক্ষায় আছে")
        }
        val id = state.newId()
        corrections[id] = JSONObject().put("id", id).put("uid", u.uid).put("name", u.profile.optString("name"))
            .put("currentMillis", u.profile.opt("lastDonationMillis") ?: JSONObject.NULL)
            .put("requestedMillis", c.body.opt("requestedMillis") ?: JSONObject.NULL)
            .put("reason", c.body.optString("reason").trim()).put("createdAtMillis", System.currentTimeMillis()).put("status", "pending")
        JSONObject().put("id", id)
    }
    action("correction_mine") { c ->
        val uid = c.user().uid
        val last = corrections.values.filter { it.optString("uid") == uid }.maxByOrNull { it.optLong("createdAtMillis") }
        JSONObject().put("item", last ?: JSONObject.NULL)
    }

    // ---- health consent ----
    val version = "1"
    /** The consent text of [version] that the app shows as it is sent, in the caller's language. */
    fun consentText(bn: Boolean): JSONObject {
        fun t(en: String, b: String) = if (bn) b else en
        fun section(key: String, heading: String, body: String) = JSONObject().put("key", key).put("heading", heading).put("body", body)
        return JSONObject().put("title", t("Your health information", "আপনার স্বাস্থ্য তথ্য"))
            .put("intro", t("To keep your prescriptions, reports and requests, we need your consent.", "আপনার প্রেসক্রিপশন, রিপোর্ট ও অনুরোধ রাখতে আপনার সম্মতি দরকার।"))
            .put("sections", JSONArray()
                .put(section("what", t("What we keep", "কী রাখি"), t("Health details you enter or a doctor, lab or pharmacy adds for you.", "আপনার দেওয়া বা আপনার জন্য ডাক্তার, ল্যাব বা ফার্মেসির যোগ করা স্বাস্থ্য তথ্য।")))
                .put(section("who", t("Who sees it", "কে দেখেন"), t("Only you, your caregivers and the services you choose.", "শুধু আপনি, আপনার দেখাশোনাকারী ও আপনার বেছে নেওয়া সেবা।")))
                .put(section("abroad", t("Where it is kept", "কোথায় রাখা হয়"), t("On servers that may be outside Bangladesh.", "এমন সার্ভারে, যা বাংলাদেশের বাইরে হতে পারে।")))
                .put(section("rights", t("Your rights", "আপনার অধিকার"), t("You can download your data or withdraw consent at any time.", "যেকোনো সময় তথ্য ডাউনলোড বা সম্মতি তুলে নিতে পারেন।"))))
            .put("scopes", JSONObject().put("health_data", t("Keep my health information", "আমার স্বাস্থ্য তথ্য রাখুন"))
                .put("data_abroad", t("Keep it on servers abroad", "বিদেশের সার্ভারে রাখুন")))
            .put("agreeNote", t("You can change this later in Settings.", "পরে সেটিংসে বদলাতে পারবেন।"))
            .put("agree", t("I agree", "আমি রাজি")).put("later", t("Later", "পরে"))
            .put("policyLabel", t("Privacy policy", "গোপনীয়তা নীতি")).put("policyUrl", "https://app.example/privacy")
            .put("caregiver", t("Only the patient can give this consent.", "এই সম্মতি শুধু রোগী দিতে পারেন।"))
            .put("withdrawTitle", t("Withdraw consent", "সম্মতি তুলে নিন"))
            .put("withdrawBody", t("Your health information will no longer be kept or shared.", "আপনার স্বাস্থ্য তথ্য আর রাখা বা দেখানো হবে না।"))
            .put("withdrawButton", t("Withdraw", "তুলে নিন")).put("deleteAccountLabel", t("Delete account", "অ্যাকাউন্ট মুছুন"))
    }
    fun consentStatus(u: User, c: Call): JSONObject {
        val given = u.profile.optJSONObject("consent") ?: JSONObject()
        val scopes = JSONObject()
        val needed = JSONArray()
        for (s in listOf("health_data", "data_abroad")) {
            val g = given.optJSONObject(s)
            scopes.put(s, g ?: JSONObject().put("state", "none"))
            if (g?.optString("state") != "granted" || g.optString("version") != version) needed.put(s)
        }
        return JSONObject().put("on", true).put("version", version).put("current", needed.length() == 0)
            .put("ask", needed.length() > 0).put("needed", needed).put("scopes", scopes).put("text", consentText(c.body.optString("lang") == "bn"))
    }
    action("consent_status") { c -> consentStatus(c.user(), c) }
    action("consent_grant") { c ->
        val u = c.user()
        if (c.body.optString("version") != version) throw Err(409, "consent_outdated", "The consent text has changed", "সম্মতির লেখা বদলেছে")
        val given = u.profile.optJSONObject("consent") ?: JSONObject().also { u.profile.put("consent", it) }
        val scopes = c.body.optJSONArray("scopes") ?: JSONArray()
        for (i in 0 until scopes.length()) given.put(scopes.optString(i), JSONObject().put("state", "granted")
            .put("version", version).put("at", System.currentTimeMillis()).put("source", c.body.optString("source")))
        consentStatus(u, c)
    }
    action("consent_withdraw") { c ->
        val u = c.user()
        val given = u.profile.optJSONObject("consent") ?: JSONObject().also { u.profile.put("consent", it) }
        val scope = c.body.optString("scope", "all")
        for (s in if (scope == "all") listOf("health_data", "data_abroad") else listOf(scope)) {
            given.put(s, JSONObject().put("state", "withdrawn").put("version", version).put("at", System.currentTimeMillis()).put("source", c.body.optString("source")))
        }
        consentStatus(u, c)
    }

    // ---- caregivers and family ----
    fun history(patient: String, caretaker: String, event: String, by: String) {
        state.table("careHistory")[state.newId()] = JSONObject().put("patientUid", patient).put("caretakerUid", caretaker)
            .put("event", event).put("by", by).put("at", System.currentTimeMillis())
    }
    fun link(row: JSONObject) = JSONObject(row.toString()).put("patientName", name(row.optString("patientUid")))
        .put("caretakerName", name(row.optString("caretakerUid")))
        .put("caretakerEmail", state.users[row.optString("caretakerUid")]?.email.orEmpty())
        .put("paused", if (state.users[row.optString("patientUid")]?.profile?.optJSONObject("consent")?.optJSONObject("health_data")
            ?.optString("state") == "withdrawn") "consent" else JSONObject.NULL)
    fun family(uid: String): JSONArray = state.table("family")[uid]?.optJSONArray("family") ?: JSONArray()

    action("care_list") { c ->
        val uid = c.user().uid
        val mine = state.table("careHistory").values.filter { it.optString("patientUid") == uid || it.optString("caretakerUid") == uid }
        JSONObject()
            .put("caretakers", JSONArray(careLinks.values.filter { it.optString("patientUid") == uid }.map(::link)))
            .put("caringFor", JSONArray(careLinks.values.filter { it.optString("caretakerUid") == uid }.map(::link)))
            .put("family", family(uid))
            .put("history", JSONArray(mine.map { h ->
                val iAmPatient = h.optString("patientUid") == uid
                JSONObject().put("role", if (iAmPatient) "patient" else "caretaker").put("event", h.optString("event"))
                    .put("otherName", name(h.optString(if (iAmPatient) "caretakerUid" else "patientUid")))
                    .put("byMe", h.optString("by") == uid).put("at", h.optLong("at"))
            }))
    }
    action("care_invite") { c ->
        val u = c.user()
        // Someone who hasn't joined yet gets the account their first login with this email will find, the invitation in it.
        val email = c.str("email").lowercase()
        val other = state.userByEmail(email) ?: state.newUser(email)
        if (other.uid == u.uid) throw Err(400, "self", "You can't invite yourself", "নিজেকে আমন্ত্রণ করা যায় না")
        val key = "${u.uid}|${other.uid}"
        if (key in careLinks) throw Err(409, "exists", "Already invited", "আগেই আমন্ত্রণ পাঠানো হয়েছে")
        careLinks[key] = JSONObject().put("patientUid", u.uid).put("caretakerUid", other.uid).put("status", "invited")
            .put("createdAt", System.currentTimeMillis()).put("sharePsych", false)
        history(u.uid, other.uid, "invited", u.uid)
        state.notice(other.uid, "${name(u.uid)} asks you to be their caregiver", "${name(u.uid)} আপনাকে তাঁর দেখাশোনাকারী হতে বলেছেন",
            JSONObject().put("type", "care"))
        JSONObject().put("ok", true)
    }
    action("care_respond") { c ->
        val u = c.user()
        val key = "${c.str("patientUid")}|${u.uid}"
        val row = careLinks[key]?.takeIf { it.optString("status") == "invited" }
            ?: throw Err(404, "not_found", "This invitation is no longer open", "এই আমন্ত্রণটি আর নেই")
        if (c.body.optBoolean("accept")) row.put("status", "accepted") else careLinks.remove(key)
        history(row.optString("patientUid"), u.uid, if (c.body.optBoolean("accept")) "accepted" else "declined", u.uid)
        JSONObject().put("ok", true)
    }
    action("care_confirm") { c ->
        val u = c.user()
        val row = careLinks["${u.uid}|${c.str("caretakerUid")}"]?.takeIf { it.optString("status") == "accepted" }
            ?: throw Err(404, "not_found", "Your caregiver has not said yes yet", "দেখাশোনাকারী এখনো রাজি হননি")
        row.put("status", "active")
        history(u.uid, row.optString("caretakerUid"), "confirmed", u.uid)
        JSONObject().put("ok", true)
    }
    action("care_share_psych") { c ->
        val u = c.user()
        val row = careLinks["${u.uid}|${c.str("caretakerUid")}"] ?: throw Err(404, "not_found", "No such caregiver", "এমন দেখাশোনাকারী নেই")
        row.put("sharePsych", c.body.optBoolean("share"))
        JSONObject().put("ok", true)
    }
    action("care_remove") { c ->
        val u = c.user()
        val key = c.body.optString("patientUid").takeIf { it.isNotBlank() }?.let { "$it|${u.uid}" } ?: "${u.uid}|${c.str("caretakerUid")}"
        val row = careLinks.remove(key) ?: throw Err(404, "not_found", "No such link", "এমন সংযোগ নেই")
        history(row.optString("patientUid"), row.optString("caretakerUid"), "removed", u.uid)
        JSONObject().put("ok", true)
    }
    action("family_get") { c -> JSONObject().put("family", family(c.acting())) }
    action("family_set") { c ->
        val uid = c.user().uid
        val given = c.body.optJSONArray("family") ?: JSONArray()
        val saved = JSONArray((0 until given.length()).mapNotNull { given.optJSONObject(it) }.filter { it.optString("name").isNotBlank() }
            .map { m -> JSONObject(m.toString()).put("id", m.optString("id").ifBlank { state.newId() }) })
        state.table("family")[uid] = JSONObject().put("family", saved)
        JSONObject().put("family", saved)
    }

    // ---- help tickets ----
    fun message(from: String, text: String) = JSONObject().put("from", from).put("text", text).put("at", System.currentTimeMillis())
    action("ticket_create") { c ->
        val u = c.user()
        val id = state.newId()
        tickets[id] = JSONObject().put("id", id).put("uid", u.uid).put("category", c.str("category")).put("status", "open")
            .put("messages", JSONArray().put(message("user", c.str("text")))).put("updatedAt", System.currentTimeMillis())
        JSONObject().put("id", id)
    }
    action("tickets_mine") { c ->
        val uid = c.user().uid
        JSONObject().put("items", arr(tickets.values.filter { it.optString("uid") == uid }.sortedByDescending { it.optLong("updatedAt") }))
    }
    action("ticket_reply") { c ->
        val uid = c.user().uid
        val t = tickets[c.str("id")]?.takeIf { it.optString("uid") == uid } ?: throw Err(404, "not_found", "No such ticket", "এমন টিকেট নেই")
        if (t.optString("status") == "closed") throw Err(409, "closed", "This ticket is closed", "টিকেটটি বন্ধ")
        t.getJSONArray("messages").put(message("user", c.str("text")))
        t.put("updatedAt", System.currentTimeMillis())
        JSONObject().put("ok", true)
    }

    // ---- phone check ----
    action("phone_send_code") { c ->
        val u = c.user()
        val phone = u.profile.optString("phone").ifBlank { throw Err(400, "no_phone", "Add your mobile number first", "আগে মোবাইল নম্বর দিন") }
        val code = state.digits(6)
        u.profile.put("phoneCode", code)
        // The code is only printed to the stub's output stream, and no message reaches the phone,
        // although the answer still names the number as the place it was sent to.
        out.println("Phone code for $phone: $code")
        JSONObject().put("to", phone)
    }
    action("phone_verify_code") { c ->
        val u = c.user()
        if (u.profile.optString("phoneCode").isEmpty() || u.profile.optString("phoneCode") != c.body.optString("code").trim()) {
            throw Err(400, "bad_code", "Wrong code", "কোডটি ভুল")
        }
        u.profile.remove("phoneCode")
        u.profile.put("phoneVerified", u.profile.optString("phone"))
        JSONObject().put("ok", true)
    }

    // ---- data export and verification documents ----
    action("my_data_export") { c ->
        val u = c.user()
        JSONObject().put("uid", u.uid).put("email", u.email).put("profile", JSONObject(u.profile.toString()).apply { remove("phoneCode") })
            .put("account", u.account)
            .put("bloodRequests", arr(state.table("requests").values.filter { it.optString("requesterUid") == u.uid }))
            .put("tickets", arr(tickets.values.filter { it.optString("uid") == u.uid }))
            .put("corrections", arr(corrections.values.filter { it.optString("uid") == u.uid }))
            .put("careLinks", arr(careLinks.values.filter { it.optString("patientUid") == u.uid || it.optString("caretakerUid") == u.uid }))
            .put("family", family(u.uid))
            .put("exportedAt", System.currentTimeMillis())
    }
    action("verify_docs_upload") { c ->
        val u = c.user()
        val docs = c.body.optJSONObject("docs") ?: JSONObject()
        if (docs.length() == 0) throw Err(400, "no_docs", "Add the documents first", "আগে কাগজগুলো দিন")
        state.table("verifyDocs")["${c.str("kind")}|${c.str("id")}"] = JSONObject().put("uid", u.uid).put("kind", c.str("kind"))
            .put("id", c.str("id")).put("docs", docs).put("at", System.currentTimeMillis())
        JSONObject().put("ok", true).put("count", docs.length())
    }

    // ---- admin console ----
    action("admin_overview") { c ->
        c.admin()
        val reports = state.table("reports").values.filter { it.optString("status", "open") == "open" }
        // One entry a reported community item ("targetPath" like questions/q1/answers/a1), with what it says and who wrote it.
        val items = reports.filter { it.has("targetPath") }.groupBy { it.getString("targetPath") }.map { (path, rows) ->
            val p = path.split('/')
            val item = if (p.size == 4) state.table("answers")["${p[1]}|${p[3]}"] else state.table(p[0])[p[1]]
            val by = item?.optString("uid").orEmpty()
            JSONObject().put("targetPath", path).put("kind", rows[0].optString("kind")).put("count", rows.size)
                .put("text", item?.let { i -> listOf("text", "title", "place", "name").map(i::optString).firstOrNull(String::isNotBlank) }.orEmpty())
                .put("authorName", name(by)).put("reportedUid", by.ifBlank { null } ?: JSONObject.NULL)
        }
        fun count(kind: String) = reports.count { it.optString("kind") == kind }
        JSONObject()
            .put("reports", JSONObject().put("items", JSONArray(items)))
            .put("tickets", JSONObject().put("items", JSONArray(tickets.values.filter { it.optString("status") != "closed" }.map { t ->
                JSONObject(t.toString()).put("name", name(t.optString("uid"))).put("email", state.users[t.optString("uid")]?.email.orEmpty())
            })))
            .put("corrections", JSONObject().put("items", arr(corrections.values.filter { it.optString("status") == "pending" })))
            .put("counts", JSONObject().put("items", JSONObject().put("apptReports", count("appointment"))
                .put("callReports", count("call")).put("chatReports", count("chat")))).apply {
                // The panel's queues: what waits for approval in each part's table.
                for ((key, table) in listOf("badges" to "badges", "pharmacies" to "pharmacies", "ambulances" to "ambulances",
                        "bloodBanks" to "banks", "labs" to "labs", "hospitalRequests" to "hospitalRequests")) {
                    put(key, JSONObject().put("items", arr(state.table(table).values.filter(::waiting))))
                }
            }
    }
    action("admin_ticket") { c ->
        c.admin()
        JSONObject().put("item", tickets[c.str("id")] ?: throw Err(404, "not_found", "No such ticket", "এমন টিকেট নেই"))
    }
    action("admin_ticket_reply") { c ->
        c.admin()
        val t = tickets[c.str("id")] ?: throw Err(404, "not_found", "No such ticket", "এমন টিকেট নেই")
        c.body.optString("text").takeIf { it.isNotBlank() }?.let { t.getJSONArray("messages").put(message("admin", it)) }
        if (c.body.optBoolean("close")) t.put("status", "closed")
        t.put("updatedAt", System.currentTimeMillis())
        state.notice(t.optString("uid"), "The team answered your ticket", "টিম আপনার টিকেটের উত্তর দিয়েছে", JSONObject().put("type", "ticket").put("id", t.optString("id")))
        JSONObject().put("ok", true)
    }
    fun brief(u: User) = JSONObject().put("uid", u.uid).put("name", u.profile.optString("name")).put("email", u.email)
        .put("phone", u.profile.optString("phone")).put("district", u.profile.optString("district")).put("disabled", u.disabled)
    action("admin_user_find") { c ->
        c.admin()
        val q = c.str("q").lowercase()
        JSONObject().put("items", JSONArray(state.users.values.filter { u ->
            listOf(u.email, u.profile.optString("name"), u.profile.optString("phone")).any { q in it.lowercase() }
        }.take(50).map(::brief)))
    }
    action("admin_user") { c ->
        c.admin()
        val u = state.users[c.str("uid")] ?: throw Err(404, "not_found", "No such user", "এমন ইউজার নেই")
        val user = brief(u).put("isOwner", u.admin)
        state.table("providers")[u.uid]?.let { user.put("provider", JSONObject().put("suspended", it.optBoolean("suspended")).put("suspendReason", it.opt("suspendReason") ?: JSONObject.NULL)) }
        if (u.account.optString("state") == "deleting") user.put("deletion", JSONObject().put("deleteAt", u.account.optLong("deletesAt")))
        JSONObject().put("user", user)
    }
    action("admin_user_action") { c ->
        c.admin()
        val u = state.users[c.str("uid")] ?: throw Err(404, "not_found", "No such user", "এমন ইউজার নেই")
        if (c.body.optBoolean("dryRun")) return@action preview(u.uid)
        when (val op = c.str("op")) {
            "disable" -> u.disabled = true
            "enable" -> u.disabled = false
            "delete_schedule" -> {
                closeWork(u.uid, true)
                val now = System.currentTimeMillis()
                u.account = JSONObject().put("state", "deleting").put("deletionRequestedAt", now).put("deletesAt", now + 30 * DAY)
            }
            "delete_cancel" -> u.account = JSONObject().put("state", "active")
            // A paused listing leaves the directories (providers, home_providers) until it is resumed, and its upcoming
            // appointments are cancelled, the patients told.
            "provider_suspend", "provider_unsuspend" -> {
                val pause = op == "provider_suspend"
                (state.table("providers")[u.uid] ?: throw Err(404, "not_found", "No listing", "কোনো তালিকা নেই"))
                    .put("suspended", pause).put("suspendReason", if (pause) c.body.optString("reason").ifBlank { "admin" } else JSONObject.NULL)
                if (pause) work(u.uid).getValue("appointments").forEach { (a, who) ->
                    a.put("status", "cancelled")
                    state.notice(who, "Your appointment was cancelled", "আপনার অ্যাপয়েন্টমেন্ট বাতিল হয়েছে", JSONObject().put("type", "appointment").put("id", a.optString("id")))
                }
            }
            else -> throw Err(400, "bad_op", "Unknown action $op", "অজানা কাজ $op")
        }
        if (u.disabled) state.idTokens.values.removeAll { it.uid == u.uid }
        JSONObject().put("ok", true)
    }
    val emergencies = state.table("emergencies")
    action("admin_emergencies") { c ->
        c.admin()
        val now = System.currentTimeMillis()
        JSONObject().put("items", JSONArray(emergencies.values.map { e ->
            val comers = e.optJSONObject("comers") ?: JSONObject()
            val groups = JSONObject()
            val need = e.optJSONObject("groups") ?: JSONObject()
            for (g in need.keys()) groups.put(g, JSONObject().put("need", need.optInt(g))
                .put("coming", comers.keys().asSequence().count { comers.optJSONObject(it)?.optString("group") == g }))
            JSONObject().put("id", e.optString("id")).put("hospitalName", e.optString("hospitalName")).put("district", e.optString("district"))
                .put("groups", groups).put("live", e.optLong("endsAt") > now).put("endsAt", e.optLong("endsAt")).put("waves", e.optInt("waves", 1))
        }))
    }
    action("admin_emergency_more") { c ->
        c.admin()
        val e = emergencies[c.str("id")] ?: throw Err(404, "not_found", "No such appeal", "এমন আবেদন নেই")
        val told = state.users.values.filter { it.profile.optString("district") == e.optString("district") }
        told.forEach { state.notice(it.uid, "Blood still needed at ${e.optString("hospitalName")}", "${e.optString("hospitalName")}-এ এখনো রক্ত দরকার",
            JSONObject().put("type", "emergency").put("emergencyId", e.optString("id"))) }
        e.put("waves", e.optInt("waves", 1) + 1)
        JSONObject().put("notified", told.size)
    }
    action("admin_emergency_close") { c ->
        c.admin()
        val e = emergencies[c.str("id")] ?: throw Err(404, "not_found", "No such appeal", "এমন আবেদন নেই")
        e.put("endsAt", System.currentTimeMillis())
        JSONObject().put("ok", true)
    }
}
