package com.garreto.blood.core.data

import android.content.Context

import com.garreto.blood.account.AccountState
import com.garreto.blood.core.net.ServerApi
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull

import org.json.JSONObject

/**
 * Runs [block] and wraps its outcome in a [Result]; coroutine cancellation (other than a
 * timeout) is rethrown so it is never swallowed.
 */
private inline fun <T> catchNonCancellation(block: () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: Throwable) {
        // TimeoutCancellationException is a CancellationException too, so it is excluded here: a
        // timeout inside block becomes a failure instead of cancelling the caller.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }

/**
 * Email sign-in goes through our own API (emailed code); the server returns a Firebase
 * custom token which is then used with signInWithCustomToken().
 */
object AuthRepository {

    private val auth: FirebaseAuth get() = FirebaseAuth.getInstance()

    /**
     * Null when nobody is signed in.
     */
    val currentUid: String? get() = auth.currentUser?.uid
    val currentEmail: String? get() = auth.currentUser?.email

    /** Complete email login: server verifies the code + returns a Firebase custom token. */
    suspend fun signInWithEmailCode(email: String, code: String) {
        // If verification throws, the error reaches the caller before any Firebase sign-in
        // happens.
        val token = ServerApi.verifyLoginCode(email, code)
        auth.signInWithCustomToken(token).await()
    }

    /**
     * Unregister THIS device's push token server-side, sign out, and wipe the per-user
     * offline cache, so a logged-out device cannot show stale account data.
     */
    suspend fun signOut(context: Context) {
        // With nobody signed in, the server unregister is skipped and only local state is cleared.
        if (currentUid != null) {
            // Unregister this device's push token server-side, but never let a slow/hung
            // network call block logout (offline / server down) ⇒ local sign-out always runs.
            val job = CoroutineScope(Dispatchers.IO).async {
                catchNonCancellation {
                    val token = FirebaseMessaging.getInstance().token.await()
                    ServerApi.post("/api/community",
                        JSONObject().put("action", "device_unregister").put("token", token))
                }
            }
            // After 4000 ms this gives up waiting and returns null. The job runs in its own scope,
            // so it is not cancelled and may still finish later.
            withTimeoutOrNull(4000L) { job.await() }
        }
        auth.signOut()
        AccountState.clear()
        OfflineCache.clear()
        LocalData.clearOnLogout(context)
        // Best-effort push-token revoke in background; must not block or crash logout.
        CoroutineScope(Dispatchers.IO).launch {
            catchNonCancellation { deletePushToken() }
        }
    }

    /** Deletes this device's FCM push token. */
    private suspend fun deletePushToken() {
        FirebaseMessaging.getInstance().deleteToken().await()
    }

    /** Deletes the push token in the background (failures ignored) and resets the local account state. */
    suspend fun signOutLocal() {
        // As in signOut, the token is revoked in the background, so a hung revoke can't block logout.
        CoroutineScope(Dispatchers.IO).launch { catchNonCancellation { deletePushToken() } }
        auth.signOut(); AccountState.clear(); OfflineCache.clear(); LocalData.clearOnLogout()
    }

    /**
     * Fire-and-forget variant: wipes local state NOW and deletes the push token in the
     * background, so the caller (UI) mustn't await it.
     */
    fun signOutNow(context: Context) {
        auth.signOut()
        AccountState.clear()
        OfflineCache.clear()
        LocalData.clearOnLogout(context)
        CoroutineScope(Dispatchers.IO).launch {
            catchNonCancellation { deletePushToken() }
        }
    }
}
