package com.garreto.blood.core.net

import com.garreto.blood.account.AccountState
import com.garreto.blood.account.CareMode
import com.garreto.blood.account.GuestApi
import com.garreto.blood.account.HealthConsent
import com.garreto.blood.account.Reauth
import com.garreto.blood.admin.AdminStep
import com.garreto.blood.core.AppPrefs
import com.garreto.blood.core.Features
import com.garreto.blood.core.Measure
import com.garreto.blood.core.NetworkError
import com.garreto.blood.core.UserError
import com.garreto.blood.core.tr
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException

object ServerApi {
    // Server every request is sent to.
    const val BASE_URL = "https://server.example"

    // With -Dlifolo.noNetwork set, every POST that is not handled by the fake
    // fails loudly instead of reaching the server.
    private val noNetwork = System.getProperty("lifolo.noNetwork") != null

    // Test seam: a non-null fake intercepts every post() before the desk and
    // network paths.
    @Volatile
    internal var fake: (suspend (String, JSONObject) -> JSONObject)? = null

    private const val TOKEN_WAIT_MS = 5000L

    // Token fetch bounded by TOKEN_WAIT_MS, since Task.await alone has no
    // timeout. null means the wait ran out or the network failed; the caller
    // decides what to do without a token.
    private suspend fun idToken(user: FirebaseUser): String? = try {
        withTimeoutOrNull(TOKEN_WAIT_MS) {
            // A successful fetch with a null token throws UserError, which is not turned into null
            // and reaches the caller.
            user.getIdToken(false).await().token
                ?: throw UserError(tr("Please log in again",
                    "\u0986\u09ac\u09be\u09b0 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8"))
        }
    } catch (_: FirebaseNetworkException) {
        // Only network failures become null; other exceptions propagate.
        null
    }

    // Request ids returned by sendLoginCode for loginRidEmail.
    private val loginRids = ArrayList<String>()
    private var loginRidEmail = ""

    // Asks the server to email a login code. The request ids it returns are
    // kept for this email (at most three) and sent back by verifyLoginCode.
    suspend fun sendLoginCode(email: String) {
        val answer = request("/api/auth/send-code", JSONObject().put("email", email), null, null)
        val rid = answer.optString("rid")
        synchronized(loginRids) {
            // A different email discards the previous email's ids.
            if (loginRidEmail != email) { loginRids.clear(); loginRidEmail = email }
            if (rid.isNotBlank()) {
                loginRids += rid
                // Oldest ids are dropped first: holding a, b, c and adding d leaves b, c, d.
                while (loginRids.size > 3) loginRids.removeAt(0)
            }
        }
    }

    // Trades email + code for a Firebase custom token and returns it.
    suspend fun verifyLoginCode(email: String, code: String): String {
        val rids = synchronized(loginRids) {
            // Ids are only sent back for the same email they were issued for.
            if (loginRidEmail == email) loginRids.toList() else emptyList()
        }
        val body = JSONObject().put("email", email).put("code", code)
            .put("src", Measure.source())
        if (rids.isNotEmpty()) body.put("rids", JSONArray(rids))
        val answer = request("/api/auth/verify-code", body, null, null)
        val token = answer.optString("token")
        // The token is checked before any session, signup or account state is updated, so a failed
        // login changes none of them.
        if (token.isBlank()) throw UserError(tr("Login failed, try again",
            "\u09b2\u0997\u0987\u09a8 \u09b9\u09af\u09bc\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8"))
        if (answer.optBoolean("restored")) SessionEvents.restored.value = true
        // The server reports a fresh signup.
        if (answer.optBoolean("created")) Measure.signedUp()
        AccountState.fromServer(answer.optJSONObject("account"))
        return token
    }

    // donorUid is sent only when given.
    suspend fun updateResponse(requestId: String, op: String, donorUid: String? = null) {
        val body = JSONObject().put("action", "response_update")
            .put("requestId", requestId).put("op", op)
        if (donorUid != null) body.put("donorUid", donorUid)
        post("/api/community", body)
    }

    suspend fun confirmDonor(requestId: String, donorUid: String) {
        post("/api/community", JSONObject()
            .put("action", "confirm_donor")
            .put("requestId", requestId).put("donorUid", donorUid))
    }

    suspend fun editRequest(
        requestId: String, bags: Int, hospital: String,
        neededByMillis: Long, neededAtMillis: Long, urgent: Boolean,
        travelFare: Boolean, note: String,
        contactPhone: String? = null,
        // Place name, latitude and longitude; null sends no place fields.
        hospitalPlace: Triple<String, Number, Number>? = null,
    ): Int {
        val body = JSONObject()
        // Optional fields are only sent when given; the required fields are added below.
        if (contactPhone != null) body.put("contactPhone", contactPhone)
        if (hospitalPlace != null) body
            .put("placeName", hospitalPlace.first)
            .put("lat", hospitalPlace.second.toDouble())
            .put("lng", hospitalPlace.third.toDouble())
        val answer = post("/api/edit-request", body
            .put("requestId", requestId).put("bags", bags)
            .put("hospital", hospital).put("neededByMillis", neededByMillis)
            .put("neededAtMillis", neededAtMillis)
            .put("urgent", urgent).put("travelFare", travelFare).put("note", note))
        // An absent count reads as 0.
        return answer.optInt("notified", 0)
    }

    data class NotifyResult(val sent: Int, val inbox: Int, val failed: Boolean)

    suspend fun notifyRequest(requestId: String, again: Boolean = false): NotifyResult {
        val answer = post("/api/notify-request",
            JSONObject().put("requestId", requestId).put("again", again))
        return NotifyResult(
            sent = answer.optInt("sent", 0),
            inbox = answer.optInt("inbox", 0),
            failed = answer.optBoolean("failed", false),
        )
    }

    suspend fun closeRequest(requestId: String, donatedUids: List<String>, bagsReceived: Int) {
        post("/api/close-request", JSONObject()
            .put("requestId", requestId)
            .put("donatedUids", JSONArray(donatedUids)).put("bagsReceived", bagsReceived))
    }

    suspend fun reopenRequest(requestId: String) {
        post("/api/community",
            JSONObject().put("action", "request_reopen").put("requestId", requestId))
    }

    // Deletes a post; returns the server's "notified" count.
    suspend fun deleteRequest(requestId: String): Int {
        val answer = post("/api/community",
            JSONObject().put("action", "request_delete").put("requestId", requestId))
        // optInt defaults to 0 when "notified" is missing.
        return answer.optInt("notified")
    }

    suspend fun respond(requestId: String) {
        post("/api/respond", JSONObject().put("requestId", requestId))
    }

    suspend fun resolveCorrection(id: String, approve: Boolean) {
        post("/api/admin/resolve", JSONObject().put("id", id).put("approve", approve))
    }

    internal fun deskOnlyText(): String = tr("This is not available on a shop device",
        "\u09a6\u09cb\u0995\u09be\u09a8\u09c7\u09b0 \u09af\u09a8\u09cd\u09a4\u09cd\u09b0\u09c7 \u098f\u099f\u09be \u09b9\u09af\u09bc \u09a8\u09be")

    internal suspend fun post(path: String, body: JSONObject): JSONObject {
        // The order matters: the fake, then a shop-device wire, then the Firebase user path.
        fake?.let { return it(path, body) }
        DeskNet.wire?.let { return deskPost(it, path, body) }
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            // Signed out: only public community actions go out without a token.
            if (path == "/api/community" && body.optString("action") in GuestApi.PUBLIC_ACTIONS) {
                return request(path, body, token = null, wire = null)
            }
            throw LoginRequired(tr("Log in to do this",
                "\u098f\u09b0 \u099c\u09a8\u09cd\u09af \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8"))
        }
        val token = idToken(user) ?: run {
            // No token in time: only public community actions go out without one.
            if (path == "/api/community" && body.optString("action") in GuestApi.PUBLIC_ACTIONS) {
                return request(path, body, token = null, wire = null)
            }
            throw NetworkError(tr("Could not check your login \u2014 the internet is slow. Try again.",
                "\u09b2\u0997\u0987\u09a8 \u09af\u09be\u099a\u09be\u0987 \u0995\u09b0\u09be \u0997\u09c7\u09b2 \u09a8\u09be \u2014 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09a7\u09c0\u09b0\u0964 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964"))
        }
        // These attach only on the token path; the public guest calls above go out without them.
        CareMode.attach(path, body)
        ShopSel.attach(path, body)
        // An idempotency key for this act, marked done only once the call succeeds.
        val opKey = OpKeys.attach(path, body)
        val answer = try {
            withConsent(path, body, token)
        } catch (e: ServerError) {
            // Only server refusals are reported here; network errors skip it, and the key stays
            // not done.
            ShopSel.refused(path, body, e)
            throw e
        }
        OpKeys.done(body, opKey)
        return answer
    }

    // Shop-device path: only /api/community, sent with the device's wire,
    // with at most one clock-skew retry and one staff-approval retry.
    private suspend fun deskPost(wire: DeskWire, path: String, body: JSONObject): JSONObject {
        if (path != "/api/community") throw ServerError(deskOnlyText(), "desk_only", null, 403)
        val action = body.optString("action")
        // A "deviceId" set by the caller is kept.
        if (!body.has("deviceId")) body.put("deviceId", wire.deviceId)
        ShopSel.attach(path, body)
        // One key per logical user act, shared by every attempt below.
        val opKey = OpKeys.attach(path, body)
        var clockRetried = false
        var staffApproved = false
        // At most three attempts: the first, one clock retry and one approval retry; every other
        // error leaves the loop.
        while (true) {
            val session = wire.session
            if (DeskNet.needsLogin(action, session)) {
                throw LoginRequired(tr("Tap your name and enter your PIN first",
                    "\u0986\u0997\u09c7 \u09a8\u09bf\u099c\u09c7\u09b0 \u09a8\u09be\u09ae \u099b\u09c1\u0981\u09af\u09bc\u09c7 \u09aa\u09bf\u09a8 \u09a6\u09bf\u09a8"))
            }
            val token = if (DeskNet.deviceOnly(action, session)) null
            else {
                val user = FirebaseAuth.getInstance().currentUser
                    ?: throw LoginRequired(tr("Tap your name and enter your PIN first",
                        "\u0986\u0997\u09c7 \u09a8\u09bf\u099c\u09c7\u09b0 \u09a8\u09be\u09ae \u099b\u09c1\u0981\u09af\u09bc\u09c7 \u09aa\u09bf\u09a8 \u09a6\u09bf\u09a8"))
                idToken(user) ?: throw NetworkError(tr("Could not check your login \u2014 the internet is slow. Try again.",
                    "\u09b2\u0997\u0987\u09a8 \u09af\u09be\u099a\u09be\u0987 \u0995\u09b0\u09be \u0997\u09c7\u09b2 \u09a8\u09be \u2014 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09a7\u09c0\u09b0\u0964 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964"))
            }
            try {
                return request(path, body, token, wire).also { OpKeys.done(body, opKey) }
            } catch (e: ServerError) {
                // A wrong clock: one server-time learn + one retry, then the
                // error shows.
                val serverNow = e.data?.optLong("serverTime") ?: 0L
                // A serverTime of 0 or absent means nothing can be learned, so the error is
                // thrown.
                if (e.code == "clock_skew" && serverNow > 0 && !clockRetried) {
                    clockRetried = true
                    wire.learnServerTime(serverNow)
                    continue
                }
                // A staff discount needs one online approval, which is then
                // sent along with the retry.
                if (
                    e.code == "staff_discount" && !staffApproved &&
                    action in DeskNet.APPROVE_ACTIONS
                ) {
                    // When approval is not obtained, the original staff-discount error is thrown.
                    val by = wire.approveOnline(action, e) ?: throw e
                    staffApproved = true
                    // "approvedBy" stays in the body, so a later clock retry sends it too.
                    body.put("approvedBy", by)
                    continue
                }
                if (e.status == 401 && e.code == "desk_ended") wire.onEnded()
                if (e.code == "device_revoked") wire.onRevoked()
                ShopSel.refused(path, body, e)
                throw e
            }
        }
    }

    private suspend fun request(
        path: String, body: JSONObject, token: String?, wire: DeskWire? = null,
    ): JSONObject {
        // This check comes after the fake in post(), so tests that set the fake never reach it.
        if (noNetwork) {
            val msg = "No real server in tests: set ServerApi.fake for $path ${body.optString("action")}"
            System.err.println("lifolo.noNetwork: $msg")
            throw NetworkError(msg)
        }
        // The send time is taken before the request so a deactivation error can be matched to when
        // this call went out.
        val tSend = System.currentTimeMillis()
        return withContext(Dispatchers.IO) {
            val conn = URL(System.getProperty("lifolo.server", BASE_URL) + path).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.connectTimeout = 15_000
                conn.readTimeout = 30_000
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.setRequestProperty("X-App-Version", AppVersion.value)
                if (token != null) conn.setRequestProperty("Authorization", "Bearer $token")
                // The device's language, unless the caller already set one.
                if (!body.has("lang")) body.put("lang", AppPrefs.lang.value.code)
                // Shop devices sign the exact body bytes that are sent.
                val bytes = body.toString().toByteArray(Charsets.UTF_8)
                wire?.let {
                    // The signature covers these exact bytes, so nothing may change the body
                    // between signing and writing.
                    conn.setRequestProperty("X-Lifolo-Device-Sig", it.deviceSig(bytes))
                    conn.setFixedLengthStreamingMode(bytes.size)
                }
                conn.outputStream.use { it.write(bytes) }

                val code = conn.responseCode
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() }

                val json = try {
                    // An empty, missing or non-JSON body becomes an empty object, so error codes
                    // read as blank instead of the parse failing.
                    JSONObject(text ?: "")
                } catch (e: Throwable) {
                    // Cancellation still propagates so the coroutine can stop; other parse
                    // failures fall back to an empty object.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    JSONObject()
                }
                // Shop devices learn the server's time from the response date.
                if (wire != null) {
                    val responseDate = conn.date
                    // getDate() is 0 when the response has no Date header; that value is ignored.
                    if (responseDate > 0) wire.learnServerTime(responseDate)
                }

                if (code !in 200..299) {
                    val errorCode = json.optString("code")
                    if (errorCode == "account_disabled") {
                        SessionEvents.disabled.value = json.optString("error")
                    }
                    // Deactivation is only recorded for calls that carried a user token.
                    if (errorCode == "account_deactivated" && token != null) {
                        AccountState.onDeactivatedError(tSend)
                    }
                    if (errorCode == "feature_off") {
                        Features.onPush()
                    }
                    throw ServerError(
                        errorMessage(errorCode, json.optString("error"), code),
                        errorCode.ifBlank { null },
                        json,
                        code,
                    )
                }
                json
            } catch (io: IOException) {
                throw NetworkError(tr("Couldn't reach the server. Check your internet.",
                    "\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0\u09c7 \u09aa\u09cc\u0981\u099b\u09be\u09a8\u09cb \u09af\u09be\u09af\u09bc\u09a8\u09bf\u0964 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09a6\u09c7\u0996\u09c7 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964"))
            } finally {
                conn.disconnect()
            }
        }
    }

    // Sends the request and answers the reauth, admin step-up and health
    // consent prompts the server asks for, retrying the same call. After three
    // retries the last attempt goes out without any prompt handling.
    private suspend fun withConsent(path: String, body: JSONObject, initialToken: String?): JSONObject {
        var token = initialToken
        for (attempt in 0 until 3) {
            try {
                return request(path, body, token, null)
            } catch (e: ServerError) {
                if (Reauth.handles(path, body, e)) {
                    if (!Reauth.ask(body.optString("action"))) throw e
                    // Retry with a force-refreshed token.
                    val fresh = FirebaseAuth.getInstance().currentUser?.getIdToken(true)?.await()?.token
                        ?: throw e
                    token = fresh
                    continue
                }
                if (!AdminStep.handles(e)) {
                    // Health consent (not for caregivers): ask, then send once more.
                    if (e.code == "consent_required" &&
                        e.data?.optBoolean("caregiver") != true
                    ) {
                        if (!HealthConsent.onRequired(e.data)) {
                            throw ServerError(HealthConsent.declinedText(), "consent_declined", e.data)
                        }
                        // After consent is given the call is sent once more outside the loop, so a
                        // second prompt from this attempt is thrown to the caller.
                        return request(path, body, token, null)
                    }
                    throw e
                }
                // Admin step-up: prompt for a code, then resend the same call.
                val code = AdminStep.ask(e) ?: throw e
                // "mfa_required" verifies the code in a separate call before resending, so the
                // retried body never carries it; other step-up codes ride along as "mfaCode" and
                // stay in the body for any later attempt.
                if (e.code == "mfa_required") {
                    // The code is verified on its own before the retry.
                    request("/api/community", JSONObject()
                        .put("action", "admin_mfa_verify").put("code", code)
                        .put("lang", AppPrefs.lang.value.code),
                        token, null)
                } else {
                    // Otherwise the code goes along with the retried call.
                    body.put("mfaCode", code)
                }
                continue
            }
        }
        return request(path, body, token, null)
    }
}
