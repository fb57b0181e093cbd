package com.garreto.blood.account

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject

/**
 * Step-up re-auth: a reauth_required error for a sensitive action (or any admin action or
 * admin path) opens the password prompt.
 */
object Reauth {
    val ACTIONS = setOf(
        "pharmacy_delete","ambulance_delete","bloodbank_delete","delete_account",
        "account_deactivate","logout_all","email_change_confirm",
        "rx_team_add","staff_add","pay_refund",
        "delete_question","delete_answer","delete_tip",
    )
    /**
     * Only reauth_required errors qualify; a missing action reads as empty, which matches no
     * listed action and no admin_ prefix.
     */
    fun handles(path: String, body: JSONObject, e: ServerError): Boolean =
        e.code == "reauth_required" &&
            (body.optString("action") in ACTIONS ||
             body.optString("action").startsWith("admin_") || path.startsWith("/api/admin/"))

    /**
     * Every write notifies observers, even one storing an equal value.
     */
    val prompt = mutableStateOf<CompletableDeferred<Boolean>?>(null, policy = neverEqualPolicy())
    private var action = ""

    /** Suspends until the user answers; a pending older prompt is answered with false. */
    suspend fun ask(action: String = ""): Boolean {
        this.action = action
        prompt.value?.complete(false)
        val d = CompletableDeferred<Boolean>()
        prompt.value = d
        // Clear only our own deferred, so a newer prompt opened meanwhile stays shown.
        return try { d.await() } finally { if (prompt.value === d) prompt.value = null }
    }
    /**
     * Cleared before completing, so the resumed ask sees a different value and leaves prompt
     * alone.
     */
    fun answer(ok: Boolean) { val d = prompt.value; prompt.value = null; d?.complete(ok) }

    /** Action-aware copy: deletions get their own wording. */
    fun text(): String = if (action.endsWith("_delete") || action.startsWith("delete_"))
        tr("For safety, deleting needs a fresh login.", "নিরাপত্তার জন্য মুছে ফেলতে নতুন করে লগইন লাগে।")
    else tr("For safety, this needs a fresh login.", "নিরাপত্তার জন্য এই কাজে নতুন করে লগইন লাগে।")
}
