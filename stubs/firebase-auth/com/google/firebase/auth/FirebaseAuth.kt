/*
 * Stand-in for Firebase Auth, a sign-in service that is not served: only the members the app calls.
 * A custom token (from /api/auth/verify-code and the other calls that hand one out) is traded at
 * the app's server for an id token on POST /api/auth/token, which stubs/server answers; the server
 * then accepts that id token as "Authorization: Bearer". The server is found through the
 * "lifolo.server" system property, as ServerApi finds it.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Trades [token] at the server for a signed-in user. */
    fun signInWithCustomToken(token: String): Task<AuthResult> = inBackground {
        val user = FirebaseUser(token, exchange(token))
        currentUser = user
        AuthResult(user)
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseAuth = instance

        internal fun <T> inBackground(work: () -> T): Task<T> {
            val source = TaskCompletionSource<T>()
            thread(isDaemon = true, name = "firebase-auth") {
                try {
                    source.setResult(work())
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            return source.task
        }

        /** POST /api/auth/token {"token"} -> {"idToken","uid","email"}. */
        internal fun exchange(customToken: String): JSONObject {
            val base = System.getProperty("lifolo.server", "https://server.example")
            val conn = URL("$base/api/auth/token").openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(JSONObject().put("token", customToken).toString().toByteArray()) }
                val ok = conn.responseCode in 200..299
                val text = (if (ok) conn.inputStream else conn.errorStream)?.bufferedReader()?.use { it.readText() }
                val json = try { JSONObject(text ?: "") } catch (_: Exception) { JSONObject() }
                if (!ok) throw FirebaseAuthException(json.optString("error", "The custom token was refused"))
                return json
            } catch (e: IOException) {
                throw FirebaseNetworkException(e.message ?: "network error")
            } finally {
                conn.disconnect()
            }
        }
    }
}

class FirebaseUser internal constructor(private val customToken: String, answer: JSONObject) {
    val uid: String = answer.getString("uid")
    val email: String? = answer.optString("email").ifBlank { null }

    @Volatile
    private var idToken: String = answer.getString("idToken")

    /** The default app; it throws, as Firebase does, when no default app was initialized. */
    val firebaseApp: FirebaseApp get() = FirebaseApp.getInstance()

    /** The held id token, or with [forceRefresh] a fresh one from the server. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        if (!forceRefresh) Tasks.forResult(GetTokenResult(idToken))
        else FirebaseAuth.inBackground {
            idToken = FirebaseAuth.exchange(customToken).getString("idToken")
            GetTokenResult(idToken)
        }
}

class AuthResult internal constructor(val user: FirebaseUser?)

class GetTokenResult internal constructor(val token: String?)

class FirebaseAuthException(message: String) : FirebaseException(message)
