/*
 * Admin calls on the stub server (stubs/server, a stand-in for the app's backend). Admins are the
 * emails given at start (-Dlifolo.admins=a@b.c,...). An admin call wants a recent login and a
 * verified admin code: without one it answers mfa_required and writes a fresh code to the
 * server's output (standing in for the admin's authenticator), which admin_mfa_verify checks.
 * Table "corrections": date-correction requests {id, uid, name, currentMillis, requestedMillis,
 * reason, createdAtMillis, status}, written by the account part's correction_create.
 */
package stubserver

import org.json.JSONObject

/** The signed-in admin, with a recent login and an admin code verified in the last 12 hours. */
internal fun Call.admin(): User {
    val user = user()
    if (!user.admin) throw Err(403, "not_admin", "Only admins can do this", "শুধু অ্যাডমিন এটা পারেন")
    recent()
    if (System.currentTimeMillis() - user.mfaAt > 12 * 3_600_000L) {
        user.mfaCode = state.digits(6).also { server.out.println("Admin code for ${user.email}: $it") }
        throw Err(403, "mfa_required", "Enter your admin code", "আপনার অ্যাডমিন কোড দিন")
    }
    return user
}

internal fun StubServer.adminPaths() {
    action("admin_mfa_verify") { c ->
        val user = c.user()
        if (!user.admin || user.mfaCode == null || user.mfaCode != c.body.optString("code")) {
            throw Err(400, "mfa_bad_code", "Wrong code", "কোডটি ভুল")
        }
        user.mfaCode = null
        user.mfaAt = System.currentTimeMillis()
        JSONObject().put("ok", true)
    }

    // Approving sets the user's last donation date to the one asked for.
    path("/api/admin/resolve") { c ->
        c.admin()
        val row = state.table("corrections")[c.str("id")]
            ?: throw Err(404, "not_found", "This request no longer exists", "এই অনুরোধটি আর নেই")
        if (row.optString("status", "pending") != "pending") {
            throw Err(409, "already_resolved", "This request was already handled", "এই অনুরোধটি আগেই দেখা হয়েছে")
        }
        val approve = c.body.optBoolean("approve")
        row.put("status", if (approve) "approved" else "rejected")
        val user = state.users[row.optString("uid")]
        if (approve && user != null) user.profile.put("lastDonationMillis", row.opt("requestedMillis"))
        user?.let {
            state.notice(it.uid, "Your date correction was ${row.getString("status")}",
                if (approve) "আপনার তারিখ সংশোধন অনুমোদিত হয়েছে" else "আপনার তারিখ সংশোধন নাকচ হয়েছে",
                JSONObject().put("type", "correction").put("id", row.getString("id")))
        }
        JSONObject().put("status", row.getString("status"))
    }
}
