/*
 * Stand-in for the app's backend, which can't be had: a small working replacement on 127.0.0.1.
 * JSON POSTs in, JSON out, state in memory (State.kt), every answer computed from what was sent.
 * Errors are a non-2xx status with {"error": text in the body's "lang", "code": code}, as
 * core/net/ServerApi reads them. Calls carry "Authorization: Bearer <id token>" (id tokens come
 * from /api/auth/token, see AuthPaths.kt) or a shop device's X-Lifolo-Device-Sig (signed as
 * core/net's DeskWire signs, with the secret kept in state.devices); public community actions
 * need neither. Login codes and admin codes are written to [StubServer.out].
 *
 * Start:  mvn -q test-compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.classpathScope=test
 *         [-Dexec.args=PORT] [-Dlifolo.admins=EMAIL,...]
 * In tests:  val url = StubServer(out).start(0)  and  System.setProperty("lifolo.server", url)
 *
 * Each part adds its actions in its own file as an extension `fun StubServer.xyz()` calling
 * action(...) for /api/community and path(...) for other paths, and lists it in init below.
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.PrintStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs

/** A refusal: answered as [status] with {"error", "code"} and the [extra] fields. */
class Err(
    val status: Int, val code: String, val en: String, val bn: String = en,
    val extra: JSONObject = JSONObject(),
) : RuntimeException(en)

/** One call as the handlers see it. */
class Call(
    val server: StubServer, val path: String, val body: JSONObject,
    val uid: String?, val tokenIssuedAt: Long, val device: Device?, val appVersion: String?,
) {
    val state get() = server.state

    /** The signed-in user; 401 without one. */
    fun user(): User = uid?.let { state.users[it] }
        ?: throw Err(401, "login_required", "Log in to do this", "এর জন্য লগইন করুন")

    /** A required string field; 400 when it is missing or blank. */
    fun str(key: String): String = body.optString(key).trim().ifEmpty {
        throw Err(400, "bad_request", "Missing $key", "$key দেওয়া নেই")
    }

    /** Sensitive calls want a login from the last ten minutes; ServerApi then refreshes the token. */
    fun recent() {
        if (System.currentTimeMillis() - tokenIssuedAt > 10 * 60_000L) {
            throw Err(401, "reauth_required", "Please confirm it's you", "আপনিই কিনা নিশ্চিত করুন")
        }
    }
}

/** The community actions that need no login, as the app's GuestApi.PUBLIC_ACTIONS names them. */
val PUBLIC_ACTIONS = setOf(
    "guest_requests", "emergencies_active",
    "questions", "question", "tips", "demo_roles", "demo_login", "providers", "home_providers", "hospitals",
    "ambulances", "pharmacies", "bloodbanks", "bloodbank_get", "labs", "lab_prices_public",
    "drug_search", "catalog_get", "ratings_list", "invoice_verify", "features",
    "desktop_status", "listing_viewed", "safety_view",
)

class StubServer(val out: PrintStream = System.out, admins: Set<String> = emptySet()) {
    val state = State(admins, out)
    private val paths = HashMap<String, (Call) -> JSONObject>()
    internal val actions = HashMap<String, (Call) -> JSONObject>()
    /** What time does to the state (requests that expire), run before each call. */
    internal val sweeps = ArrayList<() -> Unit>()
    private val public = HashSet<String>()
    private var http: HttpServer? = null

    init {
        authPaths()
        // The switches the backend's operator turns on (core/Features reads an absent key as off):
        // -Dlifolo.features=KEY,... when the server starts.
        val features = System.getProperty("lifolo.features").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        action("features") { JSONObject().put("v", 1).put("keys", JSONObject().apply { features.forEach { put(it, true) } }) }
        catalog()
        bloodRequests()
        adminPaths()
        ambulances()
        communityActions()
        bloodBanks()
        prescriptions()
        labs()
        accounts()
        doctors()
        talk()
        staff()
        weights()
        safety()
        homeCare()
        appointments()
        work()
        workReports()
        counter()
        home()
        pharmacyActions()
        shop()
        shopSuppliers()
        shopLots()
        shopMoves()
        shopNostock()
        money()
    }

    /** A handler for POST [p]; [open] ones need no login. */
    fun path(p: String, open: Boolean = false, handler: (Call) -> JSONObject) {
        paths[p] = handler
        if (open) public += p
    }

    /** A handler for /api/community {"action": [name]}; those in PUBLIC_ACTIONS need no login. */
    fun action(name: String, handler: (Call) -> JSONObject) {
        actions[name] = handler
    }

    /** Starts on 127.0.0.1:[port] (0 = a free port) and answers the base URL. */
    fun start(port: Int = 0): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { ex -> try { answer(ex) } finally { ex.close() } }
        server.createContext("/admin") { ex -> try { adminPage(ex) } finally { ex.close() } }
        server.start()
        http = server
        return "http://127.0.0.1:${server.address.port}".also { out.println("admin site (stand-in, AdminPage.kt): $it/admin") }
    }

    fun stop() {
        http?.stop(0)
    }

    private fun answer(ex: HttpExchange) {
        // The download host (-Dlifolo.updates): its files, version.json among them, stand in stubs/downloads/.
        if (ex.requestURI.path.startsWith("/download/")) {
            val file = File("stubs/downloads", ex.requestURI.path.substringAfterLast('/')).takeIf { it.isFile }
            ex.sendResponseHeaders(if (file != null) 200 else 404, file?.length() ?: -1)
            file?.let { ex.responseBody.write(it.readBytes()) }
            return
        }
        val bytes = ex.requestBody.readBytes()
        var lang = "en"
        val (status, json) = try {
            val body = try {
                // A GET has no body.
                JSONObject(String(bytes, Charsets.UTF_8).ifBlank { "{}" })
            } catch (_: JSONException) {
                throw Err(400, "bad_request", "The request is not JSON", "অনুরোধটি JSON নয়")
            }
            lang = body.optString("lang", "en")
            // One call at a time; a test reads the state under the same lock.
            200 to synchronized(state) { dispatch(ex, body, bytes) }
        } catch (e: Err) {
            e.status to JSONObject(e.extra.toString()).put("error", if (lang == "bn") e.bn else e.en).put("code", e.code)
        } catch (e: Exception) {
            e.printStackTrace(out)
            500 to JSONObject().put("error", "Server error").put("code", "server_error")
        }
        val reply = json.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, reply.size.toLong())
        ex.responseBody.write(reply)
    }

    private fun dispatch(ex: HttpExchange, body: JSONObject, bytes: ByteArray): JSONObject {
        val path = ex.requestURI.path
        val device = ex.requestHeaders.getFirst("X-Lifolo-Device-Sig")?.let { device(it, body.optString("deviceId"), bytes) }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let {
            state.idTokens[it] ?: throw Err(401, "login_expired", "Please log in again", "আবার লগইন করুন")
        }
        val user = token?.let { state.users[it.uid] }
        if (user != null && user.disabled) {
            throw Err(403, "account_disabled", "This account has been disabled", "এই অ্যাকাউন্টটি বন্ধ করা হয়েছে")
        }
        val action = body.optString("action")
        val community = path == "/api/community"
        if (user != null && user.account.optString("state") == "deactivated" && !(community && action in DEACTIVATED_OPEN)) {
            throw Err(423, "account_deactivated", "Your account is paused", "আপনার অ্যাকাউন্ট বন্ধ রাখা আছে")
        }
        if (token == null && device == null && (if (community) action !in PUBLIC_ACTIONS else path !in public)) {
            throw Err(401, "login_required", "Log in to do this", "এর জন্য লগইন করুন")
        }
        val handler = (if (community) actions[action] else paths[path])
            ?: throw Err(404, "unknown", "Unknown call $path $action", "অজানা অনুরোধ $path $action")
        sweeps.forEach { it() }
        return handler(Call(this, path, body, token?.uid, token?.issuedAt ?: 0L, device, ex.requestHeaders.getFirst("X-App-Version")))
    }

    /** Checks a shop device's "t=seconds,v1=hex" header: HMAC-SHA256 of "seconds.deviceId." + body. */
    private fun device(header: String, deviceId: String, bytes: ByteArray): Device {
        val parts = header.split(',').associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }
        val seconds = parts["t"]?.toLongOrNull()
        val device = state.devices[deviceId]
        val wrong = Err(401, "bad_signature", "This device is not recognised", "এই যন্ত্রটি চেনা যাচ্ছে না")
        if (device == null || seconds == null) throw wrong
        if (device.revoked) throw Err(403, "device_revoked", "This device was removed", "এই যন্ত্রটি সরিয়ে দেওয়া হয়েছে")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(device.secret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val expected = mac.doFinal("$seconds.$deviceId.".toByteArray(Charsets.UTF_8) + bytes)
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
        if (!MessageDigest.isEqual(expected.toByteArray(), (parts["v1"] ?: "").toByteArray())) throw wrong
        val now = System.currentTimeMillis()
        if (abs(now / 1000 - seconds) > 300) {
            throw Err(401, "clock_skew", "This device's clock is wrong", "এই যন্ত্রের ঘড়ি ভুল",
                JSONObject().put("serverTime", now))
        }
        return device
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val admins = System.getProperty("lifolo.admins", "").split(',').map { it.trim().lowercase() }.toSet()
            val url = StubServer(System.out, admins).start(args.firstOrNull()?.toInt() ?: 0)
            println("Stub server on $url (start the app with -Dlifolo.server=$url)")
        }
    }
}
