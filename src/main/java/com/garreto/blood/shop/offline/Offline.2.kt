package com.garreto.blood.shop.offline

import com.garreto.blood.core.tr
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.tasks.await
import java.util.concurrent.CancellationException

/** The signed-in user's ID token for a write call. Throws a login error when signed out or
 *  when no token comes back, and the offline error when the token can't be read. */
suspend fun bearerToken(): String {
    // A signed-out user fails with 401 before any token call is made.
    val user = FirebaseAuth.getInstance().currentUser
        ?: throw OffApiError(401, "login_required", tr("Please log in", "লগইন করুন"))
    val token = try {
        FirebaseAuth.getInstance(FirebaseApp.getInstance(user.firebaseApp.name))
        // Passing false lets Firebase return its cached token while it is still valid.
        user.getIdToken(false).await().token
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        // Any failure reading the token is reported as being offline.
        throw OffApiError(0, null, OfflineText.needOnline())
    }
    // A token call that succeeds but yields no token is treated as needing a fresh login.
    return token ?: throw OffApiError(401, "login_required",
        tr("Please log in again", "আবার লগইন করুন"))
}
