/*
 * The admin website's stand-in (stubs/server): the app's admin console opens the admin website
 * (https://admin-portal.example/admin, or -Dlifolo.admin=URL), another program this project does not
 * hold; this plain page at /admin on the stub server stands in for that host. An admin (-Dlifolo.admins)
 * who has signed in to the app gives the email, then the admin code the server prints, and is kept
 * by the cookie "admin" (an id token, so Call.admin's rules hold: a recent login and a passed code).
 * It lists what waits for approval in each queue the admin overview counts, and approves or rejects
 * each: pharmacies and ambulances through the actions the app's Pharmacies/Ambulances.resolve post,
 * a badge's correction by taking its pending fields in, a new hospital into the directory, the
 * others by their status. Plain HTML forms, no script.
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import org.json.JSONObject
import java.net.URLDecoder

/** The admin overview's queues: table and heading. */
private val QUEUES = linkedMapOf("badges" to "Badges", "pharmacies" to "Pharmacies", "ambulances" to "Ambulances",
    "banks" to "Blood banks", "labs" to "Labs", "hospitalRequests" to "New hospitals")

/** A row waits while it is pending, or while an approved one carries a change to check. */
internal fun waiting(row: JSONObject) = row.optString("status") == "pending" || row.optBoolean("changePending")

/** A field as the page shows it: a photo as an image, an object field by field. */
private fun detail(k: String, v: Any): String = when {
    v is JSONObject && v.length() > 0 -> v.keys().asSequence().joinToString(" · ") { detail(it, v.get(it)) }
    "$v".startsWith("data:image") -> "${esc(k)}: <img src=\"${esc(v)}\" height=80>"
    else -> esc("$k: ${"$v".take(100)}")
}

private fun esc(s: Any?) = s.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")

internal fun StubServer.adminPage(ex: HttpExchange) {
    val form = String(ex.requestBody.readBytes()).split('&').filter { '=' in it }
        .associate { p -> p.split('=', limit = 2).map { URLDecoder.decode(it, "UTF-8").trim() }.let { it[0] to it[1] } }
    var token = ex.requestHeaders.getFirst("Cookie").orEmpty().split(';').map { it.trim() }
        .firstOrNull { it.startsWith("admin=") }?.removePrefix("admin=")
    var status = 200
    var signedIn = false
    val said = try {
        val email = form["email"]?.lowercase()
        val user = email?.let { state.userByEmail(it)?.takeIf { u -> u.admin } ?: throw Err(403, "not_admin", "Only an admin who has signed in to the app can sign in here") }
        if (user != null && form["code"].isNullOrEmpty()) {
            user.mfaCode = state.digits(6).also { out.println("Admin code for $email: $it") }
            "The admin code for $email is in the server's output"
        } else {
            if (user != null) {
                actions.getValue("admin_mfa_verify")(Call(this, "/admin", JSONObject().put("code", form["code"]), user.uid, 0L, null, null))
                token = state.idToken(user.uid).also { ex.responseHeaders.add("Set-Cookie", "admin=$it; Path=/admin; HttpOnly") }
            }
            val c = Call(this, "/admin", JSONObject(form), state.idTokens[token]?.uid, state.idTokens[token]?.issuedAt ?: 0L, null, null)
            c.admin()
            signedIn = true
            form["kind"]?.let { kind ->
                val approve = c.body.optBoolean("approve")
                val row = state.table(kind).takeIf { kind in QUEUES }?.get(c.str("id"))?.takeIf(::waiting)
                    ?: throw Err(404, "not_found", "This no longer waits for approval")
                if (kind == "badges" && row.optBoolean("changePending")) {
                    val change = row.remove("pending") as? JSONObject
                    if (approve && change != null) change.keys().forEach { row.put(it, change.get(it)) }
                    row.put("changePending", false)
                } else when (kind) {
                    "pharmacies" -> actions.getValue("admin_pharmacy_resolve")(c)
                    "ambulances" -> actions.getValue("admin_ambulance_resolve")(c)
                    else -> row.put("status", if (approve) "approved" else "rejected")
                }
                if (kind == "hospitalRequests" && approve) state.table("hospitals")[row.getString("id")] = JSONObject(row,
                    arrayOf("id", "nameEn", "nameBn", "type", "district", "upazilaId", "unionId", "address", "phone"))
                "${QUEUES[kind]}: ${if (approve) "approved" else "rejected"}"
            } ?: user?.let { "Signed in as $email" }
        }
    } catch (e: Err) {
        status = e.status
        e.en
    }
    val page = StringBuilder("<!doctype html><meta charset=utf-8><title>Admin</title>" +
        "<p><i>A stand-in for the admin website (admin-portal.example), served by the stub server.</i></p>")
    said?.let { page.append("<p><b>${esc(it)}</b></p>") }
    if (!signedIn) page.append("<form method=post>Email <input name=email value=\"${esc(form["email"].orEmpty())}\"> Admin code <input name=code> " +
        "<button>Sign in</button> (leave the code empty to have one printed)</form>")
    else for ((kind, title) in QUEUES) {
        val rows = state.table(kind).filterValues(::waiting)
        page.append("<h2>$title (${rows.size})</h2>")
        for ((id, row) in rows) {
            val who = state.users[owner(row).ifBlank { id }]?.email
            // Its fields, with the document photos sent with it (on the row or by verify_docs_upload) as images.
            val docs = state.table("verifyDocs").values.filter { it.optString("id") == id }.map { it.getJSONObject("docs") }
            page.append("<form method=post><p>").append((row.keys().asSequence().map { it to row.get(it) } + docs.map { "docs" to it })
                .joinToString(" · ") { (k, v) -> detail(k, v) })
                .append(who?.let { "<br>by ${esc(it)}" }.orEmpty())
                .append("<br><input type=hidden name=kind value=$kind><input type=hidden name=id value=\"${esc(id)}\">")
                .append("<button name=approve value=true>Approve</button> <button name=approve value=false>Reject</button></p></form>")
        }
    }
    val bytes = page.toString().toByteArray(Charsets.UTF_8)
    ex.responseHeaders.set("Content-Type", "text/html; charset=utf-8")
    ex.sendResponseHeaders(status, bytes.size.toLong())
    ex.responseBody.write(bytes)
}
