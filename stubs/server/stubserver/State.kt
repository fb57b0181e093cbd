/*
 * The stub server's state (stubs/server, a stand-in for the app's backend): kept in memory for
 * the run. Users and sign-in tokens are typed; everything a part adds lives in named tables of
 * JSON rows (state.table("requests")), so a part adds state without touching this file.
 */
package stubserver

import com.garreto.blood.notify.NotifyCats
import com.garreto.blood.notify.NotifyPrefs
import org.json.JSONObject
import java.io.PrintStream
import java.security.SecureRandom

class User(val uid: String, val email: String) {
    /** Profile fields as the app's profile calls send them (name, phone, bloodGroup, lat, lng, ...). */
    val profile = JSONObject()

    /** What ServerApi hands to AccountState: {"state": active|deactivated|deleting, ...}. */
    var account: JSONObject = JSONObject().put("state", "active")
    var disabled = false
    var admin = false

    /** The admin code last printed, and when one was last verified. */
    var mfaCode: String? = null
    var mfaAt = 0L
}

/** A shop device: its signing secret, and whether it was revoked. */
class Device(val id: String, val secret: String, val uid: String) {
    @Volatile
    var revoked = false
}

class IdToken(val uid: String, val issuedAt: Long)

class LoginCode(val email: String, val code: String, val expiresAt: Long)

class State(private val admins: Set<String>, private val out: PrintStream = System.out) {
    val users = LinkedHashMap<String, User>()
    val devices = HashMap<String, Device>()

    /** Custom token -> uid: the sign-in stand-in trades one for an id token on /api/auth/token. */
    val customTokens = HashMap<String, String>()
    val idTokens = HashMap<String, IdToken>()

    /** Login codes by request id (rid). */
    val loginCodes = LinkedHashMap<String, LoginCode>()

    private val tables = HashMap<String, MutableMap<String, JSONObject>>()
    private val random = SecureRandom()

    /** A named table of rows by id. In use: requests, responses ("requestId|donorUid"), notified
     *  ("requestId|uid"), inbox ({uid, title, data, read, createdAt}), corrections, pushTokens (by push token: {"uid"}), pushes. */
    fun table(name: String): MutableMap<String, JSONObject> = tables.getOrPut(name) { LinkedHashMap() }

    fun newId(): String = (1..20).map { "abcdefghijklmnopqrstuvwxyz0123456789"[random.nextInt(36)] }.joinToString("")

    fun digits(n: Int): String = (1..n).map { '0' + random.nextInt(10) }.joinToString("")

    fun userByEmail(email: String): User? = users.values.firstOrNull { it.email == email }

    fun newUser(email: String): User =
        User(newId(), email).also { it.admin = email in admins; users[it.uid] = it }

    /** A custom token for [uid], good for the run. */
    fun customToken(uid: String): String = newId().also { customTokens[it] = uid }

    fun idToken(uid: String): String = newId().also { idTokens[it] = IdToken(uid, System.currentTimeMillis()) }

    /** Puts a notice in [uid]'s inbox, shaped as the app's inbox reads it, in the user's language, and pushes it. */
    fun notice(uid: String, en: String, bn: String, data: JSONObject) {
        val title = if (users[uid]?.profile?.optString("lang") == "bn") bn else en
        table("inbox")[newId()] = JSONObject().put("uid", uid).put("title", title).put("data", data)
            .put("read", false).put("createdAt", System.currentTimeMillis())
        push(uid, JSONObject(data.toString()).put("title", title))
    }

    /** The push the backend would send [uid] (FCM delivery can't be had here), unless the category the app files it under is
     *  one [uid] turned off in Settings (Talk.kt's "notifyPrefs", read by the app's NotifyPrefs): kept in table "pushes" {uid, data, at}
     *  and printed as the start command's `push` line, which hands it to the app as a phone's system would. */
    fun push(uid: String, data: JSONObject) {
        val prefs = table("notifyPrefs")[uid]?.let { p -> p.getJSONObject("cats").let { c ->
            NotifyPrefs(p.optBoolean("all", true), c.keys().asSequence().associateWith { c.optBoolean(it, true) }) } }
        if (prefs?.delivers(NotifyCats.catOf(data.keys().asSequence().associateWith { data.get(it).toString() })) == false) return
        table("pushes")[newId()] = JSONObject().put("uid", uid).put("data", data).put("at", System.currentTimeMillis())
        out.println("Push for ${users[uid]?.email}: push " + data.keys().asSequence().joinToString(" ") { "$it=${data.get(it)}" })
    }

    fun hasPush(uid: String): Boolean = table("pushTokens").values.any { it.optString("uid") == uid }
}
