/*
 * Sign-in on the stub server (stubs/server, a stand-in for the app's backend). The login code is
 * written to the server's own output, there is no mail. A code gives a custom token; the Firebase
 * Auth stand-in (stubs/firebase-auth) trades that on /api/auth/token for an id token, which the
 * server then takes as "Authorization: Bearer".
 */
package stubserver

import org.json.JSONObject

internal fun StubServer.authPaths() {
    path("/api/auth/send-code", open = true) { c ->
        val email = email(c)
        val rid = state.newId()
        val code = state.digits(6)
        state.loginCodes[rid] = LoginCode(email, code, System.currentTimeMillis() + 15 * 60_000L)
        out.println("Login code for $email: $code")
        JSONObject().put("rid", rid)
    }

    path("/api/auth/verify-code", open = true) { c ->
        val email = email(c)
        val code = c.body.optString("code").trim()
        // With "rids", only the codes of those sends count.
        val rids = c.body.optJSONArray("rids")?.let { a -> (0 until a.length()).map(a::optString) }
        val now = System.currentTimeMillis()
        state.loginCodes.entries.firstOrNull { (rid, sent) ->
            sent.email == email && sent.code == code && sent.expiresAt > now && (rids == null || rid in rids)
        } ?: throw Err(400, "bad_code", "Wrong or expired code", "কোডটি ভুল বা মেয়াদ শেষ")
        state.loginCodes.values.removeAll { it.email == email }
        val found = state.userByEmail(email)
        val user = found ?: state.newUser(email)
        if (user.disabled) throw Err(403, "account_disabled", "This account has been disabled", "এই অ্যাকাউন্টটি বন্ধ করা হয়েছে")
        // Logging in to an account that is waiting for deletion keeps it.
        val restored = user.account.optString("state") == "deleting"
        if (restored) user.account = JSONObject().put("state", "active")
        JSONObject().put("token", state.customToken(user.uid)).put("created", found == null)
            .put("restored", restored).put("account", user.account)
    }

    path("/api/auth/token", open = true) { c ->
        val uid = state.customTokens[c.body.optString("token")]
            ?: throw Err(400, "invalid_custom_token", "Please log in again", "আবার লগইন করুন")
        val user = state.users.getValue(uid)
        if (user.disabled) throw Err(403, "account_disabled", "This account has been disabled", "এই অ্যাকাউন্টটি বন্ধ করা হয়েছে")
        JSONObject().put("idToken", state.idToken(uid)).put("uid", uid).put("email", user.email)
    }
}

private fun email(c: Call): String = c.body.optString("email").trim().lowercase().takeIf { '@' in it }
    ?: throw Err(400, "bad_email", "Enter a valid email", "সঠিক ইমেইল দিন")
