package com.garreto.blood.core

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.garreto.blood.core.net.AppVersion
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONException
import org.json.JSONObject

/**
 * Install acquisition count, Android side: reports the install once per device to the
 * measure endpoint (retrying on later launches until it succeeds or [MAX_TRIES] is reached),
 * keeps the stored utm values for [source], and optionally logs the sign-up conversion
 * through the Facebook SDK.
 */
object Measure {

    private const val FILE = "measure"

    /** How many times a failed install count may retry before we stop asking. */
    private const val MAX_TRIES = 5
    private const val TAG = "Measure"

    /** Meta app id and client token; the Facebook path stays off while either is empty. */
    private const val FB_APP_ID = ""
    private const val FB_CLIENT_TOKEN = ""

    /** Whether the install is reported to the measure endpoint. */
    val countsInstall: Boolean
        get() = true

    private var app: Context? = null

    data class Utm(val s: String, val m: String, val c: String)

    fun init(application: Application) {
        app = application
        val sp = application.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        /**
         * "fb_first" is stored only after startFacebook returns true, so activateApp is logged
         * once per install and retried on later launches until a start succeeds.
         */
        if (facebookOn && !sp.getBoolean("fb_first", false) && startFacebook(application)) {
            AppEventsLogger.activateApp(application)
            sp.edit { putBoolean("fb_first", true) }
        }
        /**
         * install_tries is raised before each request, so at most MAX_TRIES launches send the
         * count, whatever the outcome. The first 2xx sets install_sent and ends retries.
         */
        if (countsInstall &&
            !sp.getBoolean("install_sent", false) && sp.getInt("install_tries", 0) < MAX_TRIES) {
            if (sp.getBoolean("referrer_read", false)) {
                sendInstall(application)
            } else {
                readReferrer(application) { utm -> rememberReferrer(sp, application, utm) }
            }
        }
    }

    /** A sign-up conversion for Facebook's Event Manager, sent only when the Facebook SDK is on. */
    fun signedUp() {
        // This does nothing until init has stored the application.
        val ctx = app ?: return
        runCatching {
            if (startFacebook(ctx)) {
                val logger = AppEventsLogger.newLogger(ctx)
                logger.logEvent("fb_mobile_complete_registration")
                logger.flush()
            }
        }.onFailure {
            if (it is CancellationException && it !is TimeoutCancellationException) throw it
            Log.w(TAG, "sign-up event not sent", it)
        }
    }

    /** Stores the referrer's utm values, marks the referrer as read and reports the install. */
    private fun rememberReferrer(
        sp: SharedPreferences,
        application: Application,
        utm: Utm
    ) {
        sp.edit {
            putString("s", utm.s)
            putString("m", utm.m)
            putString("c", utm.c)
            putBoolean("referrer_read", true)
        }
        sendInstall(application)
    }

    /** utm values from the referrer string, each cut to 40 characters; undecodable values become empty. */
    fun parseReferrer(raw: String?): Utm {
        val params = HashMap<String, String>()
        (raw ?: "").split('&').forEach { pair ->
            val i = pair.indexOf('=')
            // A pair without '=' or with an empty key (i == 0) is dropped, and a repeated key
            // keeps its last value. For example, "utm_source=a%20b&x" gives the source "a b".
            if (i > 0) params[pair.substring(0, i)] =
                runCatching { URLDecoder.decode(pair.substring(i + 1), "UTF-8") }
                    .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
                    .getOrDefault("")
        }
        // A missing key becomes an empty string. A 50-character value keeps only its first 40
        // characters.
        fun clean(key: String) = (params[key] ?: "").take(40)
        return Utm(clean("utm_source"), clean("utm_medium"), clean("utm_campaign"))
    }

    /** Reads the Play install referrer and hands its utm values to [done]; empty values on any failure. */
    private fun readReferrer(context: Context, done: (Utm) -> Unit) {
        val client = runCatching { InstallReferrerClient.newBuilder(context).build() }
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .getOrNull()
        if (client == null) {
            done(Utm("", "", ""))
            return
        }
        runCatching {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    val utm = if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        // Reading the referrer can still throw after a successful setup. That
                        // gives empty values and done is still called.
                        runCatching { parseReferrer(client.installReferrer.installReferrer) }
                            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
                            .getOrDefault(Utm("", "", ""))
                    } else {
                        Utm("", "", "")
                    }
                    // The connection is closed before done runs.
                    runCatching { client.endConnection() }
                        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
                    done(utm)
                }

                override fun onInstallReferrerServiceDisconnected() {}
            })
        }.onFailure {
            if (it is CancellationException && it !is TimeoutCancellationException) throw it
            done(Utm("", "", ""))
        }
    }

    /** Where this install came from: the platform plus the stored utm source, medium and campaign. */
    @Throws(JSONException::class)
    fun source(): JSONObject {
        // Before init, app is null and s, m and c are empty. "p" is always "android".
        val sp = app?.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        return JSONObject()
            .put("p", "android")
            .put("s", sp?.getString("s", "") ?: "")
            .put("m", sp?.getString("m", "") ?: "")
            .put("c", sp?.getString("c", "") ?: "")
    }

    private val facebookOn: Boolean
        get() = FB_APP_ID.isNotEmpty() && FB_CLIENT_TOKEN.isNotEmpty()

    /** Set once the Facebook SDK has been initialised. */
    @Volatile
    private var facebookStarted = false

    @Synchronized
    private fun startFacebook(application: Context): Boolean {
        if (!facebookOn) return false
        if (facebookStarted) return true
        // The id, the token and the settings are applied before sdkInitialize, which reads them.
        FacebookSdk.setApplicationId(FB_APP_ID)
        FacebookSdk.setClientToken(FB_CLIENT_TOKEN)
        // Automatic event logging and advertiser ID collection stay off.
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        FacebookSdk.setAdvertiserIDCollectionEnabled(false)
        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.sdkInitialize(application.applicationContext)
        facebookStarted = true
        return true
    }

    /**
     * POST the stored utm values as the install count, on a daemon thread. Each attempt
     * counts towards [MAX_TRIES]; a 2xx answer marks the install as sent.
     */
    private fun sendInstall(ctx: Context) {
        val sp = ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        // The try is counted before the request starts, so a request cut short by a kill still
        // uses up one of the MAX_TRIES.
        sp.edit { putInt("install_tries", sp.getInt("install_tries", 0) + 1) }
        val body = JSONObject()
            .put("k", "install")
            .put("store", "web")
            .put("s", sp.getString("s", ""))
            .put("m", sp.getString("m", ""))
            .put("c", sp.getString("c", ""))
        val t = Thread {
            try {
                val conn = (URL("https://brand.example/api/m").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    // With both timeouts at 10000 ms, an unreachable endpoint can hold the thread
                    // for about 20 s.
                    connectTimeout = 10000
                    readTimeout = 10000
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("X-App-Version", AppVersion.value)
                }
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                // Only a 2xx answer counts as sent. Any other status or an exception leaves
                // install_sent false for a later retry.
                val ok = conn.responseCode in 200..299
                conn.disconnect()
                if (ok) sp.edit { putBoolean("install_sent", true) }
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Log.w(TAG, "install count not sent: ${e.message}")
            }
        }
        // The thread is a daemon so the pending request never keeps the process from exiting.
        t.isDaemon = true
        t.name = "brand-measure"
        t.start()
    }
}
