/*
 * Shop counters and offline work on the stub server (stubs/server, a stand-in for the app's
 * backend): the calls of shop/counter (Desk: desktop_register, desktop_revoke, desk_people,
 * desk_unlock, desk_me, desk_lock), shop/offline (OfflineNet: offline_bootstrap, offline_sync;
 * OfflineDevicesApi: desktop_devices, offline_marks, offline_mark_seen) and the desk PIN key of a
 * seat (work/StaffApi: staff_pin_begin, staff_pin_set, staff_pin_clear; registered after Work.kt's, as the
 * desk needs the 64-hex key kept here to check a PIN unlock, and the seat's pinSetAt is kept in step). The offline host the app
 * names (shop.example) is this same server, reached through the lifolo.shop setting.
 * Rows: state.devices (the signing secret), table "offDevices" {deviceId, kind, bizId, name,
 * series, mode (shop|personal), uid, platform, createdAt, lastSyncAt, revoked}, "offOps" by
 * "deviceId|opId" {deviceId, kind, bizId, opId, type, at, receivedAt, state, reason, no, total,
 * invoiceRef, seen, result}, "deskKeys" by staffId {kind, bizId, uid, key, keyVer, keySalt,
 * wrapped, pinSetAt}, "deskSessions" by deviceId {staffId, uid, since}; a pharmacy's stock is Shop.kt's
 * "shopItems" {id, shopId, name, price, qty, unit}, a lab's prices Labs.kt's "labPrices". Sales, lab bills and fees
 * sent from a phone become rows of table "invoices", as Money.kt keeps them (a pharmacy's sale also a row of its
 * sales book, Shop.kt's "sales"); a chamber's snapshot
 * carries the doctor's chambers ("providers"), appointments and walk-ins (Appointments.kt's tables),
 * and its offline walk-ins and check-ins go back into them.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs
import kotlin.math.round

private fun hmacHex(key: String, msg: String): String {
    val mac = Mac.getInstance("HmacSHA256")
    mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
    return mac.doFinal(msg.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it.toInt() and 0xff) }
}

private fun sha256Hex(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray(Charsets.UTF_8))
    .joinToString("") { "%02x".format(it.toInt() and 0xff) }

private fun rows(a: JSONArray?): List<JSONObject> = if (a == null) emptyList() else (0 until a.length()).mapNotNull(a::optJSONObject)

internal fun StubServer.counter() {
    val devs = state.table("offDevices")
    val ops = state.table("offOps")
    val keys = state.table("deskKeys")
    val sessions = state.table("deskSessions")
    val items = state.table("shopItems")
    val invoices = state.table("invoices")

    fun notFound(): Nothing = throw Err(404, "not_found", "Not found", "পাওয়া যায়নি")
    fun owns(uid: String, kind: String, bizId: String) =
        bizId == uid || state.table(bizTable(kind))[bizId]?.optString("ownerUid") == uid
    fun seat(uid: String, kind: String, bizId: String) = state.table("staff").values.firstOrNull {
        it.optString("uid") == uid && it.optString("kind") == kind && it.optString("bizId") == bizId && it.optString("status") == "active"
    }
    fun works(uid: String, kind: String, bizId: String) = owns(uid, kind, bizId) || seat(uid, kind, bizId) != null
    fun bizOf(kind: String, bizId: String) = state.table(bizTable(kind))[bizId]
    fun ownerUid(kind: String, bizId: String) = bizOf(kind, bizId)?.optString("ownerUid")?.ifBlank { null } ?: bizId
    fun ownerId(kind: String, bizId: String) = "$kind:$bizId:owner"

    /** The counter's people with a desk PIN: the owner and each active seat. */
    fun people(kind: String, bizId: String): JSONArray {
        val seats = state.table("staff").values.filter {
            it.optString("kind") == kind && it.optString("bizId") == bizId && it.optString("status") == "active"
        }
        val owner = JSONObject().put("staffId", ownerId(kind, bizId)).put("owner", true).put("maxDiscountPct", 100)
            .put("name", state.users[ownerUid(kind, bizId)]?.profile?.optString("name").orEmpty()).put("perms", JSONArray())
        val all = listOf(owner) + seats.map {
            JSONObject().put("staffId", it.getString("id")).put("name", it.optString("name")).put("set", it.optString("set"))
                .put("perms", it.optJSONArray("perms") ?: JSONArray()).put("maxDiscountPct", it.optInt("maxDiscountPct"))
                .put("owner", false)
        }
        return JSONArray(all.mapNotNull { p ->
            val k = keys[p.getString("staffId")]?.takeIf { it.has("wrapped") } ?: return@mapNotNull null
            p.put("keyVer", k.optLong("keyVer")).put("wrapped", k.getJSONObject("wrapped"))
        })
    }

    fun device(c: Call): JSONObject {
        val d = c.device ?: throw Err(401, "device_required", "Only a registered device can do this", "শুধু নিবন্ধিত যন্ত্র এটা পারে")
        return devs[d.id] ?: notFound()
    }

    fun shopDevice(c: Call): JSONObject = device(c).also {
        if (it.optString("mode") != "shop") throw Err(403, "not_shop_device", "Not a shop device", "দোকানের যন্ত্র নয়")
    }

    action("staff_pin_begin") { c ->
        val uid = c.user().uid
        val staffId = c.body.optString("staffId").ifBlank { null }
        val (kind, bizId, id) = if (staffId != null) {
            val s = state.table("staff")[staffId] ?: notFound()
            if (s.optString("uid") != uid && !owns(uid, s.optString("kind"), s.optString("bizId"))) notFound()
            Triple(s.optString("kind"), s.optString("bizId"), staffId)
        } else {
            val kind = c.str("kind"); val bizId = c.str("bizId")
            if (!owns(uid, kind, bizId)) throw Err(403, "owner_only", "Only the owner can do this", "এটি শুধু মালিক করতে পারেন")
            Triple(kind, bizId, ownerId(kind, bizId))
        }
        val salt = state.newId()
        val key = sha256Hex(state.newId() + state.newId())
        val old = keys[id] ?: JSONObject()
        val seatUid = state.table("staff")[id]?.optString("uid") ?: uid
        keys[id] = old.put("kind", kind).put("bizId", bizId).put("uid", seatUid).put("by", uid).put("pendingKey", key).put("keySalt", salt)
        JSONObject().put("staffId", id).put("keySalt", salt).put("key", key)
    }

    action("staff_pin_set") { c ->
        val uid = c.user().uid
        val salt = c.str("keySalt")
        val (id, k) = keys.entries.firstOrNull { it.value.optString("keySalt") == salt && it.value.optString("by") == uid }
            ?.toPair() ?: notFound()
        val wrapped = c.body.optJSONObject("wrapped")
            ?: throw Err(400, "bad_request", "Missing wrapped", "wrapped দেওয়া নেই")
        val now = System.currentTimeMillis()
        k.put("key", k.optString("pendingKey")).remove("pendingKey")
        k.put("wrapped", wrapped).put("keyVer", k.optLong("keyVer") + 1).put("pinSetAt", now)
        state.table("staff")[id]?.put("pinSetAt", now)
        JSONObject().put("staffId", id).put("pinSetAt", now)
    }

    action("staff_pin_clear") { c ->
        val k = keys[c.str("staffId")] ?: notFound()
        if (k.optString("uid") != c.user().uid && !owns(c.user().uid, k.optString("kind"), k.optString("bizId"))) {
            throw Err(403, "owner_only", "Only the owner can do this", "এটি শুধু মালিক করতে পারেন")
        }
        keys.remove(c.str("staffId"))
        state.table("staff")[c.str("staffId")]?.remove("pinSetAt")
        JSONObject()
    }

    action("desktop_register") { c ->
        val user = c.user()
        val kind = c.str("kind"); val bizId = c.str("bizId")
        val shop = c.body.optString("mode") == "shop"
        if (if (shop) !owns(user.uid, kind, bizId) else !works(user.uid, kind, bizId)) {
            throw Err(403, "not_member", "You don't work here", "আপনি এখানে কাজ করেন না")
        }
        val replaces = (0 until (c.body.optJSONArray("replaces")?.length() ?: 0)).map { c.body.getJSONArray("replaces").optString(it) }
        for (id in replaces) {
            val r = devs[id] ?: continue
            if (r.optString("uid") == user.uid && r.optString("mode") != "shop") {
                r.put("revoked", true); state.devices[id]?.revoked = true
            }
        }
        val live = devs.values.filter { it.optString("kind") == kind && it.optString("bizId") == bizId }
        if (live.count { !it.optBoolean("revoked") } >= 5) {
            throw Err(409, "too_many_devices", "This business already has 5 devices", "এই ব্যবসায় আগেই ৫টা যন্ত্র আছে")
        }
        val id = state.newId()
        val secret = sha256Hex(state.newId())
        state.devices[id] = Device(id, secret, user.uid)
        val name = c.str("name").take(40)
        devs[id] = JSONObject().put("deviceId", id).put("kind", kind).put("bizId", bizId).put("name", name)
            .put("series", "D${(live.size % 99) + 1}").put("mode", if (shop) "shop" else "personal").put("uid", user.uid)
            .put("platform", c.body.optString("platform", "android")).put("createdAt", System.currentTimeMillis())
            .put("lastSyncAt", 0L).put("revoked", false)
        JSONObject(devs[id].toString()).put("secret", secret).put("bizName", bizOf(kind, bizId)?.optString("name").orEmpty())
            .apply { if (shop) put("people", people(kind, bizId)) }
    }

    action("desktop_revoke") { c ->
        val r = devs[c.str("deviceId")] ?: notFound()
        val uid = c.user().uid
        if (r.optString("uid") != uid && !owns(uid, r.optString("kind"), r.optString("bizId"))) {
            throw Err(403, "owner_only", "Only the owner can do this", "এটি শুধু মালিক করতে পারেন")
        }
        r.put("revoked", true)
        state.devices[r.getString("deviceId")]?.revoked = true
        sessions.remove(r.getString("deviceId"))
        val waiting = ops.values.count { it.optString("deviceId") == r.getString("deviceId") && it.optString("state") == "held" }
        JSONObject().put("note", if (waiting > 0) "$waiting entries are held for the owner" else "")
    }

    action("desktop_devices") { c ->
        val uid = c.user().uid
        val kind = c.str("kind"); val bizId = c.str("bizId")
        if (!works(uid, kind, bizId)) throw Err(403, "not_member", "You don't work here", "আপনি এখানে কাজ করেন না")
        val mine = devs.values.filter { it.optString("kind") == kind && it.optString("bizId") == bizId }
            .filter { owns(uid, kind, bizId) || it.optString("uid") == uid }
        JSONObject().put("role", if (owns(uid, kind, bizId)) "owner" else "staff").put("max", 5)
            .put("items", JSONArray(mine.map { d ->
                val id = d.getString("deviceId")
                val s = sessions[id]
                JSONObject(d.toString()).put("held", ops.values.count { it.optString("deviceId") == id && it.optString("state") == "held" })
                    .put("unseen", ops.values.count { it.optString("deviceId") == id && it.optString("state") != "done" && !it.optBoolean("seen") })
                    .apply { if (s != null) put("now", JSONObject().put("name", s.optString("name")).put("since", s.optLong("since"))) }
            }))
    }

    action("offline_marks") { c ->
        val uid = c.user().uid
        val kind = c.str("kind"); val bizId = c.str("bizId")
        if (!owns(uid, kind, bizId)) throw Err(403, "owner_only", "Only the owner can do this", "এটি শুধু মালিক করতে পারেন")
        JSONObject().put("items", JSONArray(ops.values.filter {
            it.optString("kind") == kind && it.optString("bizId") == bizId && it.optString("state") != "done"
        }.map { o -> JSONObject(o.toString()).put("device", devs[o.optString("deviceId")]?.optString("name").orEmpty()) }))
    }

    action("offline_mark_seen") { c ->
        val o = ops[c.str("deviceId") + "|" + c.str("opId")] ?: notFound()
        if (!owns(c.user().uid, o.optString("kind"), o.optString("bizId"))) notFound()
        o.put("seen", true)
        JSONObject()
    }

    action("desk_people") { c ->
        val d = shopDevice(c)
        JSONObject().put("people", people(d.optString("kind"), d.optString("bizId")))
    }

    fun me(d: JSONObject, staffId: String): JSONObject {
        val kind = d.optString("kind"); val bizId = d.optString("bizId")
        val p = rows(people(kind, bizId)).firstOrNull { it.optString("staffId") == staffId }
            ?: throw Err(403, "desk_person_gone", "This person no longer works here", "ইনি আর এখানে কাজ করেন না")
        return JSONObject(p.toString()).put("kind", kind).put("bizId", bizId)
            .put("bizName", bizOf(kind, bizId)?.optString("name").orEmpty()).apply { remove("wrapped") }
    }

    action("desk_unlock") { c ->
        val d = shopDevice(c)
        val staffId = c.str("staffId")
        val t = c.body.optLong("t")
        val now = System.currentTimeMillis()
        if (abs(now / 1000 - t) > 300) {
            throw Err(401, "clock_skew", "This device's clock is wrong", "এই যন্ত্রের ঘড়ি ভুল", JSONObject().put("serverTime", now))
        }
        val k = keys[staffId]?.takeIf { it.optString("bizId") == d.optString("bizId") && it.has("key") }
            ?: throw Err(403, "desk_person_gone", "This person no longer works here", "ইনি আর এখানে কাজ করেন না")
        val want = hmacHex(k.getString("key"), "unlock.$t.${d.getString("deviceId")}.$staffId")
        if (!MessageDigest.isEqual(want.toByteArray(), c.str("proof").toByteArray())) {
            throw Err(403, "desk_key_old", "This PIN was changed — enter it again", "পিন বদলেছে — আবার দিন")
        }
        val m = me(d, staffId)
        val uid = k.optString("uid")
        sessions[d.getString("deviceId")] = JSONObject().put("staffId", staffId).put("uid", uid).put("name", m.optString("name")).put("since", now)
        m.put("token", state.customToken(uid))
    }

    action("desk_me") { c ->
        val d = shopDevice(c)
        val s = sessions[d.getString("deviceId")] ?: throw Err(401, "desk_ended", "Nobody is at the counter", "কাউন্টারে কেউ নেই")
        if (s.optString("uid") != c.user().uid) throw Err(401, "desk_ended", "Nobody is at the counter", "কাউন্টারে কেউ নেই")
        me(d, s.getString("staffId"))
    }

    action("desk_lock") { c ->
        sessions.remove(shopDevice(c).getString("deviceId"))
        JSONObject()
    }

    /** The business as the offline snapshot carries it: stock, lab prices, the biz and its people. */
    fun snapshot(d: JSONObject): JSONObject {
        val kind = d.optString("kind"); val bizId = d.optString("bizId")
        val now = System.currentTimeMillis()
        val biz = bizOf(kind, bizId)
        val seq = ops.values.filter { it.optString("deviceId") == d.getString("deviceId") }.maxOfOrNull { it.optLong("seq") } ?: 0L
        return JSONObject().put("asOf", now).put("nextSeq", seq + 1)
            .put("biz", JSONObject().put("name", biz?.optString("name").orEmpty()).put("phone", biz?.optString("phone").orEmpty())
                .put("address", biz?.optString("address").orEmpty()))
            .apply {
                if (kind == "pharmacy") {
                    val mine = items.values.filter { it.optString("shopId") == bizId }
                    put("items", JSONArray(mine.map { JSONObject(it.toString()) }))
                    put("ids", JSONArray(mine.map { it.getString("id") }))
                }
                if (kind == "lab") put("prices", state.table("labPrices")[bizId] ?: JSONArray())
                if (kind == "chamber") {
                    // The doctor's in-person chambers (keyed as the app keys them) and their open
                    // appointments and walk-ins from today on.
                    val rooms = rows(state.table("providers")[bizId]?.optJSONArray("chambers")).filter { it.optString("mode") != "online" }
                    put("chambers", JSONArray(rooms.map { r ->
                        val hid = r.optString("hospitalId").takeIf { !r.isNull("hospitalId") && it.isNotBlank() }
                        JSONObject(r.toString()).put("key", hid ?: r.optString("placeName"))
                            .put("name", hid?.let { state.table("hospitals")[it]?.optString("nameEn") } ?: r.optString("placeName"))
                    }))
                    val from = now - now % 86_400_000L - 86_400_000L
                    fun mine(t: String) = state.table(t).values.filter { it.optString("providerUid") == bizId && it.optLong("date") >= from }
                    put("appointments", JSONArray(mine("appointments").filter { it.optString("status") in setOf("pending", "confirmed") }
                        .map { JSONObject(it.toString()).put("checkedIn", it.optBoolean("arrived")) }))
                    put("walkins", JSONArray(mine("walkins").map { JSONObject(it.toString()) }))
                }
                if (d.optString("mode") == "shop") put("people", people(kind, bizId))
            }
    }

    action("offline_bootstrap") { c ->
        val d = device(c)
        snapshot(d)
    }

    fun r2(v: Double) = round(v * 100) / 100

    /** One op as the server takes it: a bill becomes an invoice, stock moves, pay and void change it. */
    fun apply(c: Call, d: JSONObject, op: JSONObject, data: JSONObject, by: String): JSONObject {
        val kind = d.optString("kind"); val bizId = d.optString("bizId")
        val now = System.currentTimeMillis()
        // The device's owner, for the stock ledger (moveStock) and the shop's books.
        val owner = Call(c.server, c.path, c.body, d.optString("uid").ifBlank { null }, c.tokenIssuedAt, c.device, c.appVersion)
        fun linked(): JSONObject {
            val ref = data.optJSONObject("invoice") ?: JSONObject()
            return ref.optString("id").ifBlank { null }?.let { invoices[it] }
                ?: ops["${d.getString("deviceId")}|${ref.optString("opId")}"]?.optString("invoiceRef")?.let { invoices[it] }
                ?: invoices.values.firstOrNull { it.optString("bizId") == bizId && it.optString("no") == ref.optString("no") }
                ?: throw Err(404, "not_found", "Receipt not found", "রসিদ পাওয়া যায়নি")
        }
        return when (op.optString("type")) {
            "sale", "lab_bill", "fee" -> {
                val lines = rows(data.optJSONArray("lines"))
                if (lines.isEmpty() && op.optString("type") != "fee") throw Err(400, "no_lines", "Add at least one item", "অন্তত একটা আইটেম দিন")
                val t = data.optJSONObject("totals") ?: JSONObject()
                // Only the total travels: a payment sent without its amount (the one that settled the bill) is all of it.
                val pays = rows(data.optJSONArray("payments")).map { JSONObject(it.toString()).put("amount", it.optDouble("amount", t.optDouble("total", 0.0))).put("at", data.optLong("issuedAt", now)) }
                val paid = r2(pays.sumOf { it.optDouble("amount") })
                val id = state.newId()
                val inv = JSONObject().put("id", id).put("no", data.optString("no")).put("kind", kind).put("bizId", bizId)
                    .put("bizName", bizOf(kind, bizId)?.optString("name").orEmpty())
                    .put("lines", JSONArray(lines.map { l ->
                        JSONObject(l.toString()).put("amount", r2(l.optDouble("qty", 1.0) * l.optDouble("price", 0.0) - l.optDouble("disc", 0.0)))
                    }))
                    .put("subtotal", t.optDouble("subtotal", 0.0)).put("disc", t.optDouble("disc", 0.0)).put("total", t.optDouble("total", 0.0))
                    .put("paid", paid).put("due", r2(t.optDouble("total", 0.0) - paid)).put("credited", 0.0).put("refunded", 0.0)
                    .put("payments", JSONArray(pays)).put("returns", JSONArray())
                    .put("status", "issued").put("issuedAt", data.optLong("issuedAt", now)).put("issuedBy", by)
                    .put("verifyCode", data.optString("verifyCode")).put("offline", true).put("deviceId", d.getString("deviceId"))
                    .put("customer", data.optJSONObject("customer") ?: JSONObject())
                invoices[id] = inv
                // A line's pack (strip, box) comes off in units, through the stock ledger.
                for (l in lines) if (l.optString("mode") == "stock") items[l.optString("itemId")]?.takeIf { it.optString("shopId") == bizId }?.let {
                    val units = l.optDouble("qty", 0.0) * packPer(it, l.optString("pack"))
                    // Sold offline beyond the shelf's count: the shelf goes to nothing, as a counter sale's does, and the sale is
                    // flagged for the owner's review (ShopNostock.kt's "stockReview").
                    val short = if (it.isNull("qty")) 0.0 else (units - it.optDouble("qty")).coerceAtLeast(0.0)
                    if (short > 1e-9) state.newId().let { rid -> state.table("stockReview")[rid] = JSONObject()
                        .put("id", rid).put("shopId", bizId).put("itemId", it.getString("id")).put("name", it.optString("name")).put("wanted", units)
                        .put("had", it.optDouble("qty")).put("short", short).put("deviceId", d.getString("deviceId")).put("at", now) }
                    moveStock(it, "sale", short - units, owner)
                }
                // A pharmacy's sale also goes into its sales book, as a counter sale made online does (Shop.kt's "sales").
                if (kind == "pharmacy" && op.optString("type") == "sale") state.table("sales")[id] = JSONObject().put("id", id)
                    .put("shopId", bizId).put("source", "counter").put("at", inv.optLong("issuedAt")).put("createdAt", inv.optLong("issuedAt"))
                    .put("lines", JSONArray(lines.map { l ->
                        JSONObject(l.toString()).put("unitPrice", l.optDouble("price", 0.0)).put("net", r2(l.optDouble("qty", 1.0) * l.optDouble("price", 0.0) - l.optDouble("disc", 0.0)))
                            .put("per", items[l.optString("itemId")]?.let { packPer(it, l.optString("pack")) } ?: 1)
                    })).put("total", inv.optDouble("total", 0.0)).put("invoiceId", id)
                op.put("invoiceRef", id).put("total", inv.optDouble("total", 0.0)).put("no", inv.optString("no"))
                JSONObject().put("ok", true).put("id", id).put("no", inv.optString("no")).put("invoice", inv)
            }
            "pay" -> {
                val inv = linked()
                val amount = data.optDouble("amount", 0.0)
                if (amount > inv.optDouble("due", 0.0) + 0.004) throw Err(400, "overpaid", "Paid is more than the bill", "বিলের চেয়ে বেশি টাকা")
                inv.getJSONArray("payments").put(JSONObject().put("at", op.optLong("at")).put("amount", amount)
                    .put("method", data.optString("method", "cash")).put("ref", data.optString("ref")))
                inv.put("paid", r2(inv.optDouble("paid", 0.0) + amount)).put("due", r2(inv.optDouble("due", 0.0) - amount))
                JSONObject().put("ok", true).put("id", inv.getString("id")).put("no", inv.optString("no")).put("invoice", inv)
            }
            "void" -> {
                val inv = linked()
                if (inv.optString("status") == "void") throw Err(409, "already_void", "Already void", "আগেই বাতিল")
                inv.put("status", "void").put("voidReason", data.optString("reason")).put("voidNote", data.optString("note")).put("voidedAt", op.optLong("at"))
                JSONObject().put("ok", true).put("id", inv.getString("id")).put("no", inv.optString("no")).put("invoice", inv)
            }
            "walkin" -> {
                // A walk-in written offline joins the chamber's queue of that day with the next serial.
                val date = java.time.LocalDate.parse(data.optString("date")).toEpochDay() * 86_400_000L
                val walkins = state.table("walkins")
                val key = data.optString("chamberKey")
                val serial = (state.table("appointments").values + walkins.values)
                    .filter { it.optString("providerUid") == bizId && it.optString("chamberKey") == key && it.optLong("date") == date }
                    .maxOfOrNull { it.optInt("serial") }.let { (it ?: 0) + 1 }
                val id = state.newId()
                walkins[id] = JSONObject().put("id", id).put("providerUid", bizId).put("chamberKey", key).put("date", date)
                    .put("name", data.optString("name")).put("phone", data.optString("phone")).put("serial", serial)
                    .put("state", "waiting").put("arrived", true)
                JSONObject().put("ok", true).put("id", id).put("serial", serial)
            }
            "checkin" -> {
                val a = state.table("appointments")[data.optString("appointmentId")]?.takeIf { it.optString("providerUid") == bizId }
                    ?: throw Err(404, "not_found", "Appointment not found", "অ্যাপয়েন্টমেন্ট পাওয়া যায়নি")
                a.put("arrived", true)
                JSONObject().put("ok", true)
            }
            "purchase" -> if (kind != "pharmacy") JSONObject().put("ok", true) else {
                // Booked as the pharmacy's purchase (Shop.kt's books_purchase_add: its row, lots and stock moves), the line's cost per pack.
                actions.getValue("books_purchase_add")(Call(c.server, c.path, JSONObject(data.toString()).put("shopId", bizId)
                    .put("lines", JSONArray(rows(data.optJSONArray("lines")).map { JSONObject(it.toString()).put("unitCost", it.opt("cost") ?: JSONObject.NULL) })),
                    owner.uid, c.tokenIssuedAt, c.device, c.appVersion)).put("ok", true)
            }
            "adjust" -> {
                val it = items[data.optString("itemId")] ?: throw Err(404, "not_found", "Item not found", "আইটেম পাওয়া যায়নি")
                val units = data.optDouble("qty", 0.0) * packPer(it, data.optString("pack"))
                if (data.optString("kind") == "count") moveStock(it, "count", units - (num(it, "qty") ?: 0.0), owner)
                else moveStock(it, "writeoff", -units, owner, data.optString("reason"), data.optString("note"))
                JSONObject().put("ok", true)
            }
            else -> JSONObject().put("ok", true)
        }
    }

    action("offline_sync") { c ->
        val d = device(c)
        val devId = d.getString("deviceId")
        val shop = d.optString("mode") == "shop"
        val results = JSONArray()
        for (op in rows(c.body.optJSONArray("ops"))) {
            val opId = op.optString("opId")
            val key = "$devId|$opId"
            ops[key]?.let { results.put(it.getJSONObject("result")); continue }
            val wire = op.optString("data")
            val data = try { JSONObject(wire) } catch (e: Exception) { JSONObject() }
            val staffId = op.optString("staffId")
            val by = if (shop) staffId else d.optString("uid")
            val row = JSONObject().put("deviceId", devId).put("kind", d.optString("kind")).put("bizId", d.optString("bizId"))
                .put("opId", opId).put("seq", op.optLong("seq")).put("type", op.optString("type")).put("at", op.optLong("at"))
                .put("receivedAt", System.currentTimeMillis()).put("seen", false)
            val result = try {
                if (shop) {
                    val k = keys[staffId]?.optString("key")
                    val want = k?.let { hmacHex(it, "op.$opId.$devId.${op.optLong("at")}.${sha256Hex(wire)}") }
                    if (want == null || want != op.optString("staffSig")) {
                        throw Err(403, "bad_staff_sig", "The staff signature was not accepted", "কর্মীর সই মেলেনি")
                    }
                }
                apply(c, d, row, data, by).put("opId", opId).also { row.put("state", "done") }
            } catch (e: Err) {
                row.put("state", "rejected").put("reason", e.en)
                JSONObject().put("opId", opId).put("ok", false).put("error", e.code).put("message", e.en)
            }
            ops[key] = row.put("result", result)
            results.put(result)
        }
        d.put("lastSyncAt", System.currentTimeMillis())
        JSONObject().put("results", results).put("asOf", System.currentTimeMillis())
            .apply { if (shop) put("people", people(d.optString("kind"), d.optString("bizId"))) }
    }
}
