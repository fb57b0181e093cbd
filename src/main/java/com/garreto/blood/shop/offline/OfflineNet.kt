/*
 * Sends the offline shop's JSON requests to the community endpoint and reports failures as
 * OffApiError with an HTTP-like status. Registration goes through the shared ServerApi client and
 * maps its exceptions. Signed calls open their own HttpURLConnection on the IO dispatcher. The
 * body is stamped, serialized once, and those exact bytes are both signed and sent. A successful
 * reply comes back as parsed JSON, with the server Date header added under _serverDate when
 * present.
 */
package com.garreto.blood.shop.offline

import com.garreto.blood.account.AccountState
import com.garreto.blood.core.AppPrefs
import com.garreto.blood.core.net.AppVersion
import com.garreto.blood.core.net.LoginRequired
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.net.errorMessage
import com.garreto.blood.core.userText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException

/**
 * HTTPS client for the offline shop requests against /api/community.
 *
 * Signed requests add the X-Lifolo-Device-Sig header (see [OfflineSig]).
 */
object OfflineNet {

    /** Device self-registration. */
    suspend fun register(kind: String, bizId: String, name: String, platform: String = "android"): JSONObject =
        try {
            ServerApi.post(
                "/api/community",
                JSONObject()
                    .put("action", "desktop_register")
                    .put("kind", kind)
                    .put("bizId", bizId)
                    .put("name", name)
                    .put("platform", platform)
            )
        } catch (e: ServerError) {
            // Map server errors to OffApiError; "feature_off" surfaces as a 404.
            throw OffApiError(if (e.code == "feature_off") 404 else 400, e.code, userText(e))
        } catch (e: LoginRequired) {
            throw OffApiError(401, "login_required", userText(e))
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the catch-all so that a cancelled coroutine is not
            // reported as a connection failure.
            throw e
        } catch (e: Exception) {
            // Status 0 marks a failure with no server answer.
            throw OffApiError(0, null, userText(e, OfflineText.needOnline()))
        }

    /**
     * One device-signed request. The body is stamped with the app language and
     * the deviceId; the bearer token is attached only when [auth] is true.
     */
    suspend fun signed(device: OffDevice, body: JSONObject, now: Long = System.currentTimeMillis(), auth: Boolean = true): JSONObject {
        // When auth is false, token stays null and no Authorization header is set.
        val token = if (auth) bearerToken() else null
        // The caller's JSONObject is changed in place and keeps the lang and deviceId keys
        // afterwards.
        body.put("lang", AppPrefs.lang.value.code)
            .put("deviceId", device.deviceId)
        // The signature and the fixed-length write both use these bytes, so any change to body
        // after this point would make the signature not match the payload.
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        return withContext(Dispatchers.IO) {
            val conn = URL(System.getProperty("lifolo.shop", "https://shop.example") + "/api/community").openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.connectTimeout = 15000
                conn.readTimeout = 45000
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.setRequestProperty("X-App-Version", AppVersion.value)
                if (token != null) {
                    conn.setRequestProperty("Authorization", "Bearer $token")
                }
                conn.setRequestProperty(
                    "X-Lifolo-Device-Sig",
                    OfflineSig.header(device.secret, device.deviceId, bytes, now)
                )
                conn.setFixedLengthStreamingMode(bytes.size)
                conn.outputStream.use { it.write(bytes) }
                val code = conn.responseCode
                // errorStream can be null for an error reply, so text can be null and then parses
                // from an empty string.
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                // An unparsable or empty body becomes an empty object.
                val json = try {
                    JSONObject(text ?: "")
                } catch (e: Throwable) {
                    // A timeout is treated like a parse failure and yields an empty object, while
                    // any other cancellation propagates.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    JSONObject()
                }
                if (code !in 200..299) {
                    // A blank code becomes null, so {"code":""} leaves errorMessage to work from
                    // the error text and the status.
                    val errCode = json.optString("code").takeIf { it.isNotBlank() }
                    if (errCode == "account_deactivated") {
                        AccountState.onDeactivatedError(System.currentTimeMillis())
                    }
                    throw OffApiError(
                        code,
                        errCode,
                        errorMessage(errCode, json.optString("error"), code),
                        json.optLong("serverTime")
                    )
                }
                // date is 0 when the reply has no Date header, so the key is only added for a real
                // timestamp.
                val date = conn.date
                if (date > 0L) {
                    json.put("_serverDate", date)
                }
                json
            } catch (e: IOException) {
                // Connect, write and read I/O failures all become status 0 with the send-failed
                // text.
                throw OffApiError(0, null, OfflineText.sendFailed())
            } finally {
                // Runs on every path, including thrown errors, so each connection is released.
                conn.disconnect()
            }
        }
    }
}
